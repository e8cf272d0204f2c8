package obvaza.app.midp.s60;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Theme - UI theme for the dictionary app.
 * Color scheme and font settings for Series 60 devices.
 */
public class Theme
{
	// color values
	public int backgroundColor = 0x00003085; // dark blue background
	/**
	 * Colors use the 0x00RRGGBB form taken by Graphics.setColor; highlight repeats the background
	 * value.
	 */
	public int highlightColor = 0x00003085;
	public int selectionColor = 0x00FFCC00; // gold selection
	public int textColor = 0x00FFFFFF;
	public int accentColor = 0x00FFCC00;
	/**
	 * Fields without an initializer start at 0, false or null; fonts and icons stay null until
	 * assigned.
	 */
	public int shadowColor;

	// scroll-related values
	public int scrollStep;
	public int pageSize;

	public int selectedIndex;
	public int flags = 0;

	// text colors
	public int lightTextColor = 0x00FFFFFF;
	public int fontSize = 14;
	public int borderColor = 0x0071B2F2;
	public int linkColor = 0x000082D3;

	// padding and spacing
	public int padding;
	public int spacing;

	// overall item height
	public int itemHeight;

	// font values
	public Font smallFont;
	public Font normalFont;
	public Font largeFont;
	public Font boldFont;
	public Font titleFont;
	public Font headerFont;
	public Font italicFont;

	// common icons
	public Image backIcon;
	public Image forwardIcon;
	public Image checkIcon;
	public Image closeIcon;
	public Image searchIcon;
	public Image speakerIcon;
	public Image starIcon;
	public Image homeIcon;
	public Image editIcon;
	public Image menuIcon;
	public Image helpIcon;
	public Image infoIcon;

	// layout properties
	public int lineHeight = 30;

	public int tempValue;
	public int tempIndex;
	public String menuTitle = "Options";

	// state tracking
	public boolean loaded = false;
	public boolean dirty = false;
}
