package obvaza.app.midp.s60;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * SplashCanvas - Custom splash screen for the dictionary application.
 * Displays the app logo and loading status text.
 */
public class SplashCanvas extends Canvas
{
	// current canvas dimensions
	private int width;
	private int height;

	// app logo image
	private Image logoImage;

	// font for status text
	private Font font;

	// cached dimensions
	private int logoHeight;
	private int textHeight;

	// current status message
	private String statusText = "";

	// flag to track whether we've already drawn the logo
	private boolean drawn = false;

	public SplashCanvas()
	{
		setFullScreenMode(true);
		// Full-screen mode is set first so the size read here covers the whole display.
		width = getWidth();
		height = getHeight();

		Layout.setScreenSize(width, height);

		// A failure is only logged; anything not yet assigned keeps its default of null or 0.
		try
		{
			logoImage = Image.createImage("/images/appicon.png");
			logoHeight = logoImage.getHeight();
			font = ScreenManager.MEDIUM_FONT;
			textHeight = font.getHeight();
		}
		catch (Exception er)
		{
			er.printStackTrace();
		}
	}

	public final void paint(Graphics g)
	{
		// Logo and label are drawn only on the first paint after construction or resize; later
		// paints redraw just the status area.
		if (!drawn)
		{
			// white background for clean splash look
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, width, height);

			// draw the app logo centered
			g.drawImage(logoImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);

			// draw "Loading" label above the progress area
			g.setColor(0x000000);
			g.setFont(font);
			// Label bottom sits 10 px above the logo, e.g. height 320, logo 100: 160 - 50 - 10 =
			// 100.
			g.drawString("Loading", width / 2, height / 2 - logoHeight / 2 - 10, Graphics.HCENTER | Graphics.BOTTOM);
		}

		// clear the progress area below the logo
		g.setColor(0xFFFFFF);
		g.fillRect(0, height / 2 + logoHeight / 2, width, height);

		g.setColor(0x000000);
		g.setFont(font);
		// With BOTTOM anchor, adding textHeight puts the text top 10 px below the logo.
		g.drawString(statusText, width / 2, height / 2 + logoHeight / 2 + textHeight + 10, Graphics.HCENTER | Graphics.BOTTOM);

		drawn = true;
	}

	/**
	 * Sets the status message and repaints.
	 */
	public final void setStatus(String s)
	{
		// serviceRepaints waits for the paint, so the new text is on screen before this returns.
		statusText = s;
		repaint();
		serviceRepaints();
	}

	protected void sizeChanged(int w, int h)
	{
		width = w;
		height = h;
		Layout.setScreenSize(w, h);
		drawn = false;
		repaint();
		serviceRepaints();
	}
}
