package obvaza.app.midp.s60;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Theme - UI theme for the dictionary app.
 * Color scheme and font settings for Series 60 devices. The markup tags <c1> to <c6>, <f1> to <f6>
 * and <ig1> to <ig12> pick color1 to color6, font1 to font6 and image1 to image12.
 */
public class Theme
{
	// color values
	public int linkColor = 0x00003085; // dark blue
	/**
	 * Colors use the 0x00RRGGBB form taken by Graphics.setColor; the selected link's text repeats
	 * the default link color.
	 */
	public int selectedLinkColor = 0x00003085;
	public int selectedFrameColor = 0x00FFCC00; // gold selection
	public int backgroundColor = 0x00FFFFFF;
	public int selectedFillColor = 0x00FFCC00;
	/**
	 * Fields without an initializer start at 0, false or null; fonts and icons stay null until
	 * assigned.
	 */
	public int ruleColor;

	public int color4;
	public int color5;

	public int color6;
	public int footerColor = 0;

	// footer and scrollbar colors
	public int footerTextColor = 0x00FFFFFF;
	public int fontSize = 14;
	public int scrollTrackColor = 0x0071B2F2;
	public int scrollThumbColor = 0x000082D3;

	public int color2;
	public int color3;

	public int color1;

	// fonts
	public Font font1;
	public Font font2;
	public Font font3;
	public Font font4;
	public Font font5;
	public Font font6;
	public Font footerFont;

	// images
	public Image image1;
	public Image image2;
	public Image image3;
	public Image image4;
	public Image image5;
	public Image image6;
	public Image image7;
	public Image image8;
	public Image image9;
	public Image image10;
	public Image image11;
	public Image image12;

	// scroll step of the up and down keys, inset of the <hr> rule, space between lines
	public int scrollStep = 30;

	public int ruleInset;
	public int lineSpacing;
	public String menuTitle = "Options";

	// links drawn on a filled box, and that box as wide as the row
	public boolean fillLinks = false;
	public boolean fillLinkRows = false;
}
