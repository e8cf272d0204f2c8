/*
 * Shows the saved search list as numbered links in rich-text markup and maps keys and soft
 * commands onto the global History stack. The constructor fixes a theme, creates the commands and
 * registers for show, link and History-change events. A History change whose value is a
 * SearchOpener runs refreshPage. That method rebuilds the markup from the shared SearchHistory,
 * queues this screen through ScreenManager and rebuilds the command set. Choosing a link hands its
 * target to a LinkOpener over the dictionary engine.
 */
package obvaza.app.midp.s60;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import obvaza.dict.midp.Dictionary;
import obvaza.dict.midp.History;
import obvaza.dict.midp.HistoryEvent;
import obvaza.dict.midp.StateListener;

/**
 * History of entries viewed by user.
 */
public class HistoryScreen extends RichTextCanvas implements CommandListener, ClearableText {

	private SearchHistory history;

	private ScreenManager screenManager;

	private Theme theme;

	private Dictionary dictionary;

	private final Command newSearchCommand;
	private final Command previousCommand;
	private final Command forwardCommand;
	private final Command clearHistoryCommand;
	private final Command mainMenuCommand;

	public HistoryScreen(final ScreenManager screenManager, final SearchHistory history) {
		super(10, 50, 50, 25, true);

		theme = new Theme();

		this.screenManager = screenManager;

		dictionary = WFB.getInstance().getEngine();

		this.history = history;

		theme.color1 = 0;

		theme.color2 = 0xFFFFFF;

		theme.linkColor = 0x69C1;

		theme.font1 = ScreenManager.SMALL_FONT;
		theme.font2 = ScreenManager.SMALL_BOLD_FONT;
		theme.font3 = ScreenManager.MEDIUM_FONT;
		theme.font4 = ScreenManager.MEDIUM_BOLD_FONT;

		theme.image2 = ScreenManager.headerImage;

		theme.fillLinks = true;

		theme.scrollStep = 30;

		theme.lineSpacing = 2;

		theme.footerFont = ScreenManager.SMALL_BOLD_FONT;

		setTheme(theme);

		newSearchCommand = new Command(Messages.newSearchLabel, Command.SCREEN, 0);
		previousCommand = new Command(Messages.backLabel, Command.SCREEN, 1);
		forwardCommand = new Command(Messages.forwardLabel, Command.SCREEN, 2);
		clearHistoryCommand = new Command(Messages.clearLabel, Command.SCREEN, 3);
		mainMenuCommand = new Command(Messages.mainMenuLabel, Command.SCREEN, 4);

		setCommandListener(this);

		addPaintListener(new ScreenListener() {

			public void onShow(ShowEvent event) {
				handleShow(event);
			}
		});

		addLinkListener(new Listener() {

			public void onEvent(LinkEvent event) {
				handleLink(event);
			}
		});

		// The listener is registered on the static History, so every state change reaches this
		// screen even while another screen is showing; handleUpdate picks out the ones that
		// matter.
		History.addStateListener(new StateListener() {

			public void onStateChanged(HistoryEvent event) {
				handleUpdate(event);
			}
		});
	}

	private void refreshPage() {

		// Footer visibility is read again on every rebuild, so a change made in Layout since the
		// last one takes effect.
		setFooterVisible(Layout.isFooterVisible());

		Vector h = history.getHistory();

		StringBuffer sb = new StringBuffer();

		// The whole page is one markup string passed to setText at the end. The header and the
		// recent-searches caption come first whether or not the list is empty.
		sb.append("<vs> 8 <ig2> <c1> <f4> <br> <vs> 2 <center> ");
		sb.append(Messages.historyHeader);
		sb.append(" </center> <f2> <br> <br> <lo> 2 <ro> 2 ");
		sb.append(Messages.recentSearches);
		sb.append(" <me>");

		if (h != null && h.size() >= 1) {

			// m1 and m2 are the widths of a one-digit and a two-digit number label in the bold
			// font, floored at 10. They set the left offset so item text starts past its number.
			// For example, if "8. " measures 14 px, items 1 to 9 are indented 16.
			int m1 = theme.font2.stringWidth("8. ");
			if (m1 < 10) {
				m1 = 10;
			}

			int m2 = theme.font2.stringWidth("88. ");
			if (m2 < 10) {
				m2 = 10;
			}

			sb.append("<f2> <br> ");

			for (int i = 0; i < h.size(); i++) {

				String item = (String) h.elementAt(i);

				String t = item;

				// Entries stored as "query_title" are shown as "query (title)" and link to the query
				int k = item.indexOf("_");
				if (k != -1) {
					// Only the first underscore splits: "cat_Felidae" becomes the label "cat
					// (Felidae)" and the link target "cat". Taking t from the rewritten item with
					// the same k works because the text before k is unchanged.
					item = item.substring(0, k) + " (" + item.substring(k + 1, item.length()) + ")";
					t = item.substring(0, k);
				}

				sb.append("<f2> <c1> <br> <vs> 2 <lo> 2 ");
				sb.append(i + 1);
				sb.append(". <f1> <c2> <lo> ");
				// i is zero-based, so from i = 9 on the label reads "10." or more and needs the
				// wider offset.
				if (i < 9) {
					sb.append(m1 + 2);
				} else {
					sb.append(m2 + 2);
				}
				sb.append(" <a href=\"");
				sb.append(t);
				sb.append("\"> ");
				sb.append(item);
				sb.append(" </a> <me> ");
			}
		} else {
			sb.append("<f4> <c1> <br> <br> <br> <center> ");
			sb.append(Messages.noElements);
			sb.append(" </center> ");
		}

		sb.append(" <me>");
		// The text is set before the screen is queued, and the commands are rebuilt after, so they
		// reflect the History state at that moment.
		setText(sb.toString());
		screenManager.showScreen(this);

		updateCommands();
	}

	protected void keyPressed(int key) {

		int action = getGameAction(key);

		// FIRE on a selected link fires its item event; with nothing selected it acts as Back. The
		// return keeps the canvas's own handler from also seeing the key.
		if (action == Canvas.FIRE) {

			LayoutItem clicked = getSelectedItem();

			if (clicked != null) {
				fireItemEvent(clicked);
			} else {
				if (History.canGoBack()) {
					History.goBack();
				}
			}

			return;
		}

		// LEFT and RIGHT are consumed only when History can move that way; otherwise the key falls
		// through to the canvas's default handling.
		if (action == Canvas.LEFT) {
			if (History.canGoBack()) {
				History.goBack();
				return;
			}
		} else if (action == Canvas.RIGHT) {
			if (History.canGoForward()) {
				History.goForward();
				return;
			}
		}

		super.keyPressed(key);
	}

	/**
	 * ScreenManager calls this when another screen replaces this one.
	 */
	public void clearText() {
		setText(null);
	}

	private void updateCommands() {

		// Each removal sits in its own try, so one failure does not stop the rest; the command set
		// is then rebuilt from nothing on every call.
		try {
			removeCommand(newSearchCommand);
		} catch (Exception ex) {
		}

		try {
			removeCommand(previousCommand);
		} catch (Exception ex) {
		}

		try {
			removeCommand(forwardCommand);
		} catch (Exception ex) {
		}

		try {
			removeCommand(clearHistoryCommand);
		} catch (Exception ex) {
		}

		try {
			removeCommand(mainMenuCommand);
		} catch (Exception ex) {
		}

		// Back, Main menu and New search appear only when there is a state to go back to. The two
		// extras are hidden when the previous state is the one they would open.
		if (History.canGoBack()) {
			addCommand(previousCommand);

			// peekBack decides the extras. Main menu is hidden when the previous state is the
			// main menu, and New search is hidden when it is a LookupResult.
			if (!(History.peekBack() instanceof MainMenuState)) {
				addCommand(mainMenuCommand);
			}

			if (!(History.peekBack() instanceof LookupResult)) {
				addCommand(newSearchCommand);
			}
		}

		if (History.canGoForward()) {
			addCommand(forwardCommand);
		}

		// Clear is offered only while at least one entry exists.
		Vector h = history.getHistory();
		if (h != null && h.size() > 0) {
			addCommand(clearHistoryCommand);
		}
	}

	public void commandAction(Command command, Displayable displayable) {

		if (command == previousCommand) {

			if (History.canGoBack()) {
				History.goBack();
			}

		} else if (command == forwardCommand) {
			if (History.canGoForward()) {
				History.goForward();
			}
		} else if (command == clearHistoryCommand) {
			// clearHistory stores an empty list; refreshPage then shows the empty message and,
			// through updateCommands, drops Clear.
			history.clearHistory();
			refreshPage();
		} else if (command == mainMenuCommand) {
			History.push(new MainMenuState());
		} else if (command == newSearchCommand) {
			History.push(new LookupResult());
		}
	}

	private void handleLink(LinkEvent event) {
		// Links without a name do nothing.
		if (event.item.name != null) {
			LinkOpener opener = new LinkOpener(dictionary);
			opener.open(event.item.name);
		}
	}

	private void handleShow(ShowEvent event) {
		if (getSelectedItem() == null) {

			redrawSelected();
		}
	}

	private void handleUpdate(HistoryEvent event) {
		// Only events carrying a SearchOpener rebuild the page; all others are ignored.
		if (event != null && event.value != null) {
			if (event.value instanceof SearchOpener) {
				refreshPage();
			}
		}
	}

	protected void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);

		Layout.setScreenSize(w, h);

		// The page is rebuilt only if this screen is current, because refreshPage also queues the
		// screen and would otherwise bring it to the front after any resize.
		if (Display.getDisplay(WFB.getInstance()).getCurrent() == this) {
			refreshPage();
		}
	}
}
