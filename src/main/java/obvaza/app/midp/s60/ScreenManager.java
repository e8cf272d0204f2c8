/*
 * Loads shared images into static fields when constructed and feeds screen changes through a queue
 * drained by one worker thread. showScreen appends a screen and starts a worker if none is alive.
 * The worker shows queued screens in order, clears a ClearableText screen it replaces, and waits
 * until the display reports the new one. Alerts skip the queue and go straight to the Display.
 * loadLogo picks logo images from the Layout size and reloads only when the chosen size changes.
 */
package obvaza.app.midp.s60;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class ScreenManager {

	private Display display;

	public static Image headerImage;

	public static Image bulletImage;

	public static Image ruleImage;

	public static Image hourglassImage;

	public static Image arrowImage;

	public static Image progressImage;

	public static Image postUpImage;

	public static Image postDownImage;

	public static Image curveImage;

	public static Image logoImage;

	public static Image titleLogoImage;

	public static final Font SMALL_FONT = Font.getFont(
	        Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static final Font SMALL_BOLD_FONT = Font.getFont(
	        Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	public static final Font MEDIUM_FONT = Font.getFont(
	        Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static final Font MEDIUM_BOLD_FONT = Font.getFont(
	        Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	public static final Font LARGE_BOLD_FONT = Font.getFont(
	        Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	/**
	 * Size codes run from 0 to 3 for the logo, and 4 only for the title logo; -1 means nothing is
	 * loaded yet, so the first call always loads.
	 */
	private static int titleLogoSize = -1;

	private static int logoSize = -1;

	/**
	 * The queue is shared by callers and the worker; the head entry is removed only after it has
	 * been shown.
	 */
	Vector pendingScreens = new Vector();

	Thread pendingThread;

	public ScreenManager(WFB wfb) {
		display = Display.getDisplay(wfb);

		// Any failure here is swallowed, so images not reached by then stay null.
		try {

			wfb.showSplashMessage("Images");

			headerImage = Image.createImage("/images/header.png");

			bulletImage = Image.createImage("/images/bullet.png");

			ruleImage = Image.createImage("/images/hr.png");

			arrowImage = Image.createImage("/images/arrowr.png");

			progressImage = Image.createImage("/images/minipb.png");

			hourglassImage = Image.createImage("/images/hourglass.png");

			postUpImage = Image.createImage("/images/postup.png");

			postDownImage = Image.createImage("/images/postdown.png");

			curveImage = Image.createImage("/images/curve.png");

			loadLogo();

		} catch (Throwable t) {

		}
	}

	public Image loadLogo() {

		try {
			// For example, width 200 and height 220 take the medium branch with both codes 2,
			// while width 240 and height 180 use the large logo as the title logo with code 3.
			if (Layout.getWidth() >= 240) {

				// The image is created again only when the size code changes; the code is updated
				// either way.
				if (logoSize != 3) {
					logoImage = Image.createImage("/images/factbooklogo_l.png");
				}

				logoSize = 3;

				if (Layout.getHeight() >= 200) {
					if (titleLogoSize != 4) {
						titleLogoImage = Image.createImage("/images/factbooktitlelogo_xl.png");
					}

					titleLogoSize = 4;
				} else {
					titleLogoImage = logoImage;
					titleLogoSize = 3;
				}
			} else if (Layout.getWidth() >= 176) {

				if (logoSize != 2) {
					logoImage = Image.createImage("/images/factbooklogo_m.png");
				}

				titleLogoImage = logoImage;
				logoSize = 2;
				titleLogoSize = 2;
			} else if (Layout.getWidth() >= 128) {

				if (logoSize != 1) {
					logoImage = Image.createImage("/images/factbooklogo_s.png");
				}

				titleLogoImage = logoImage;
				logoSize = 1;
				titleLogoSize = 1;
			} else {

				if (logoSize != 0) {
					logoImage = Image.createImage("/images/factbooklogo_xs.png");
				}

				titleLogoImage = logoImage;
				logoSize = 0;
				titleLogoSize = 0;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return logoImage;
	}

	/**
	 * Queues the screen; a background thread shows queued screens in order.
	 */
	public final synchronized void showScreen(Displayable screen) {
		if (screen != null) {
			pendingScreens.addElement(screen);

			// A new worker starts only if none exists or the last one has ended, so at most one
			// drains the queue at a time.
			if (pendingThread == null || !pendingThread.isAlive()) {
				pendingThread = new Thread() {

					public final void run() {
						while (true) {
							// An empty queue is checked again under the lock that showScreen
							// holds: a worker that ends clears pendingThread, so a screen queued
							// after that starts a new worker.
							if (pendingScreens.size() == 0) {
								synchronized (ScreenManager.this) {
									if (pendingScreens.size() == 0) {
										pendingThread = null;
										return;
									}
								}
							}
							// The head is read but not removed, so the queue never looks empty
							// while a screen is being shown and no second worker is started.
							Displayable s = (Displayable) pendingScreens.elementAt(0);

							final Displayable current = display.getCurrent();
							// The outgoing screen is cleared only if it differs from the incoming
							// one and implements ClearableText.
							if ((current != s) && (current != null) && (current instanceof ClearableText)) {
								try {
									((ClearableText) current).clearText();
								} catch (Exception ex) {

								}
							}

							showAndWait(s);
							pendingScreens.removeElementAt(0);
						}
					}

					private final void showAndWait(Displayable s) {
						try {
							display.setCurrent(s);

							// Polls up to 50 times at 60 ms, about 3 seconds, then gives up and
							// lets the caller dequeue the screen anyway.
							for (int i = 0; i < 50; i++) {
								if (display.getCurrent() == s) {
									return;
								}
								Thread.sleep(60);
							}
						} catch (Exception ex) {

						}
					}
				};

				pendingThread.start();
			}

			try {
				// The caller pauses 60 ms after every queued screen while still holding the lock,
				// so other showScreen calls wait as well.
				Thread.sleep(60);
			} catch (InterruptedException ie) {
			}
		}
	}

	public Displayable currentScreen() {
		return display.getCurrent();
	}

	public final void showAlert(Alert alert) {

		if (alert != null) {
			// This goes straight to the Display, so it can land between screens the worker is
			// still showing.
			display.setCurrent(alert);
		}
	}

	public final void showAlertOver(Alert alert, Displayable d) {

		if (alert != null) {
			// Standard MIDP behaviour returns to d, not the previous screen, once the alert is
			// dismissed.
			display.setCurrent(alert, d);
		}
	}
}
