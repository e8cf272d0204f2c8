/*
 * Renders the app's simple states as markup text for the rich-text canvas: the home screen, the
 * about screen, demo terms, the registration intro, error or no-result messages, the lookup-limit
 * notice and a setting entry. A listener registered with History passes each state change to
 * handleEvent. handleEvent keeps states of seven accepted types in current, and refresh picks the
 * matching show method and brings this canvas to the front. Each show method rebuilds the text,
 * removes all commands and adds its own set. Commands and arrow keys push new states or move back
 * and forward in History.
 */
package obvaza.app.midp.s60;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import obvaza.app.utils.Tokenizer;
import obvaza.dict.midp.History;
import obvaza.dict.midp.HistoryEvent;
import obvaza.dict.midp.Preferences;
import obvaza.dict.midp.StateListener;

/**
 * Main screen
 * 
 */
public class ContentScreen extends RichTextCanvas implements CommandListener, ClearableText {
  /**
   * Used only by refresh, to bring this canvas to the front after its text is rebuilt.
   */
  private ScreenManager controller;
  /**
   * The same Theme object is handed to setTheme and read again by every show method, whose layout
   * maths use its fonts, images and line spacing.
   */
  private Theme style = new Theme();
  /**
   * The last accepted History state, or null before any accepted event; refresh does nothing while
   * it is null.
   */
  private Object current;
  
  private final Command registerCommand = new Command(Messages.registerLabel,   Command.SCREEN, 0);
  private final Command helpCommand = new Command(Messages.infoLabel,       Command.SCREEN, 1);
  
  private final Command startDemoCommand = new Command(Messages.startDemo,     Command.SCREEN, 0);
  private final Command okCommand = new Command(Messages.okLabel,           Command.SCREEN, 0);
  /**
   * This command has the same label as okCommand but is a separate object. commandAction compares
   * commands by identity, so Search and OK lead to different states.
   */
  private final Command searchCommand = new Command(Messages.okLabel,       Command.SCREEN, 1);
  private final Command aboutCommand = new Command(Messages.aboutLabel,     Command.SCREEN, 2);
  private final Command backCommand = new Command(Messages.backTitle,     Command.SCREEN, 3);
  private final Command historyCommand = new Command(Messages.historyLabel, Command.SCREEN, 4);
  private final Command exitCommand = new Command(Messages.exitLabel,       Command.EXIT, 5);
  
  public ContentScreen(final ScreenManager controller) {
    super(10, 100, 100, 100, true);
    this.controller = controller;
    
    style.color1 = 0x000000;
    style.color2 = 0xFFFFFF;
    style.color3 = 0x003085;
    style.color4 = 0x0082D3;
    style.color5 = 0xDFE9F2;
    style.color6 = 0xFF0000;
    style.font1 = ScreenManager.SMALL_FONT;
    style.font2 = ScreenManager.SMALL_BOLD_FONT;
    style.font3 = ScreenManager.MEDIUM_FONT;
    style.font4 = ScreenManager.MEDIUM_BOLD_FONT;
    style.image1 = ScreenManager.bulletImage;
    style.image2 = ScreenManager.headerImage;
    style.image3 = ScreenManager.arrowImage;
    style.image4 = ScreenManager.ruleImage;
    style.image5 = ScreenManager.hourglassImage;
    style.image7 = ScreenManager.logoImage;
    style.image8 = ScreenManager.titleLogoImage;
    style.fillLinks = true;
    style.footerFont = ScreenManager.SMALL_BOLD_FONT;
    style.scrollStep = 30;
    style.lineSpacing = 2;
    
    setTheme(style);
    setCommandListener(this);

    // Registered for the life of the screen, so every History state change reaches handleEvent,
    // including changes made while another screen is showing.
    History.addStateListener(new StateListener() {
      public void onStateChanged(HistoryEvent e) {
        handleEvent(e);
      }
    });
  }
  
  /**
   * Only the seven state types that handleEvent accepts reach this method. The instanceof chain
   * maps each type to one layout, and for every type the text is rebuilt before showScreen is
   * called.
   */
  private final void refresh() {
    if (current == null) return;
    
    if (current instanceof SettingEntry) {
      showEntry((SettingEntry)current);
      controller.showScreen(this);
    } else if (current instanceof MessageState) {
      showMessage(((MessageState)current).message);
      controller.showScreen(this);
    } else if (current instanceof NoticeState) {
      showNotice();
      controller.showScreen(this);
    } else if (current instanceof EmptyListener) {
      showTerms();
      controller.showScreen(this);
    } else if (current instanceof PlaceholderListener) {
      showVersion();
      controller.showScreen(this);
    } else if (current instanceof EmptyHandler) {
      showIntro();
      controller.showScreen(this);
    } else if (current instanceof MainMenuState) {
      showHome();
      controller.showScreen(this);
    }
  }
 
  /**
   * Centers the home icon and drops both status lines when the icon plus two lines does not fit.
   * For example, view 200, icon 100, lineSpacing 2, font 15: 100+34=134 fits, so py=(200-134)/2=33.
   */
  public void showHome() {
    setFooterVisible(Layout.isFooterVisible());

    StringBuffer buff1 = new StringBuffer();
    int w1 = style.image8.getWidth();
    int h1 = style.image8.getHeight();
    int w2 = computeViewWidth();
    int h2 = computeViewHeight();
    // Centres the image horizontally; unlike py this is not clamped, so an image wider than the
    // view gives a negative shift.
    int px = (w2 - w1) / 2;
    int ih = style.lineSpacing;
    int fh = style.font1.getHeight();
    String msg1 = null;
    String msg2 = null;

    // If isRegistered throws, msg1 stays null, and if getCountry throws, msg2 stays null; in both
    // cases the check below leaves out both status lines.
    try {
      if (AccountChecker.isRegistered()) {
        msg1 = Messages.registeredTo;
        msg2 = Preferences.getInstance().getCountry();
      } else {
        msg1 = Messages.unregisteredVersion;
        msg2 = Messages.pleaseRegister;
      }
    } catch (Exception ex) {
    }

    int py = 0;
    // Uses >=, so an exact fit also counts as too tall and drops the text.
    if ((h1 + (ih+fh)*2) >= h2) {
      // h1 only
      msg1 = msg2 = null;
      py = (h2 - h1) / 2;
    } else {
      // h1 + fonts
      py = (h2 - (h1 + (ih+fh)*2)) / 2;
    }

    // Only reachable when the image alone is taller than the view.
    if (py < 0) py = 0;
    
    buff1.append("<vs> ").append(py).append(" <hs> ").append(px).append(" <ig8> ");
    buff1.append("<vs> ").append(h1);

    if (msg1 != null && msg2 != null) {
      buff1.append(" <f1> <br> <center> ").append(msg1).append(" </center>");
      buff1.append(" <br> <center> ").append(msg2).append(" </center> ");
    }
    
    buff1.append("<me>");
    
    setText(buff1.toString());
    // Commands are removed before new ones are added, so commands from the previous state do not
    // stay on the screen.
    clearCommands();
    if (!AccountChecker.isRegistered()) {
      addCommand(registerCommand);
    }
    addCommand(aboutCommand);
    addCommand(searchCommand);
    addCommand(historyCommand);
    addCommand(exitCommand);
  }

  public void showVersion() {
    // About screen
    setFooterVisible(Layout.isFooterVisible());

    StringBuffer buff1 = new StringBuffer();
    int w1 = style.image7.getWidth();
    int h1 = style.image7.getHeight();
    int w2 = computeViewWidth();
    int px = (w2 - w1) / 2;
    
    // The logo sits a fixed 10 pixels from the top and is centred horizontally in the same way as
    // the home image.
    buff1.append("<vs> ").append(10).append(" <hs> ").append(px).append(" <ig7> ");
    buff1.append("<vs> ").append(h1).append(" <lo> 2 <ro> 2 <c1> <f1> <br> <center> ");
    buff1.append("version ").append("4.0").append(" </center> ");
    
    if (AccountChecker.isRegistered()) {
      buff1.append(" <f1> <br> <br> <center> ").append(Messages.registeredTo).append(" </center>");
      buff1.append(" <br> <center> ").append(Preferences.getInstance().getCountry()).append(" </center> ");
    } else {
      buff1.append(" <f1> <br> <br> <center> ").append(Messages.unregisteredVersion).append(" </center>");
      buff1.append(" <br> <center> ").append(Messages.pleaseRegister).append(" </center> ");
    }

    buff1.append(" <f2> <br> <br> ").append(Messages.webSiteUpdates);
    buff1.append(" <br> <f1> ").append("lexiapps.example").append(" <br> <br> ").append("Copyright \u00a9 2003-2008 Lexi Apps.");
    buff1.append(" <br> ").append(Messages.allRightsReserved).append("<me>");

    
    setText(buff1.toString());
    clearCommands();
    addCommand(backCommand);
    if (!AccountChecker.isRegistered()) {
      addCommand(registerCommand);
      addCommand(helpCommand);
    }
  }

  public void showIntro() {
    setFooterVisible(Layout.isFooterVisible());

    StringBuffer buff1 = new StringBuffer();
    Tokenizer tk1 = new Tokenizer(Messages.registerInfoText);

    int h2 = style.image1.getHeight();
    int h3 = style.font1.getHeight();
    
    // Vertical offset that centers the bullet image on a text line
    int off = ((h2 - h3) / 2) + h3 - 2;

    // Tokens are joined again with single spaces. Only a token equal to _BULLETOFFSET is replaced,
    // and the test on the first character skips the string comparison for most words.
    while (tk1.hasMoreTokens()) {
      String w1 = tk1.nextToken();
      if (w1.charAt(0) == '_' && w1.equals("_BULLETOFFSET")) {
        buff1.append(off);
      } else {
        buff1.append(w1);
      }
      buff1.append(" ");
    }

    setText(buff1.toString());
    clearCommands();
    addCommand(backCommand);
    // Register is offered only when a previous state exists and it is not a Marker.
    if (History.canGoBack() && !(History.peekBack() instanceof Marker)) {
      addCommand(registerCommand);
    }
  }

  public void showTerms() {
    setFooterVisible(Layout.isFooterVisible());

    StringBuffer buff1 = new StringBuffer();
    buff1.append("<vs> ").append(12).append(" <ig2> <c1> <f4> <br> <vs> ").append(2);
    buff1.append(" ").append(Messages.demoModeNotice).append(" <f3> <br> <br> <lo>");
    buff1.append(" 2 <ro> 2 ").append(Messages.demoNote).append(" <me>");
     
    setText(buff1.toString());
    clearCommands();
    // Start Demo and the FIRE key in keyPressed both push a LookupResult from this screen.
    addCommand(startDemoCommand);
    addCommand(backCommand);
    addCommand(registerCommand);
  }

  public void showMessage(String msg) {
    setFooterVisible(Layout.isFooterVisible());
  
    int ph1 = 0;
    // One line for the no-result text alone, two for the error title plus the message. For
    // example, a view height of 200 and a font4 height of 20 give (200-40)/2 = 80 pixels above the
    // text; if anything throws, ph1 stays 0.
    int lineCount = 2;
    try {
      if (msg == null || msg.length() < 1) {
        lineCount = 1;
      }
      int fh = style.font4.getHeight();
      int h = computeViewHeight();
      ph1 = (h - (fh * lineCount)) / 2;
    } catch (Exception ex) {}
    if (ph1 < 0) ph1 = 0;

    StringBuffer buff1 = new StringBuffer();
    buff1.append("<vs> ").append(ph1).append(" <c4> <bg> 1 <vs> 1");
    buff1.append(" <c5> <bg> 1000 <f3> <br> <c1>");
    
    buff1.append(" <center> ");
    // The message is shown only when it is non-empty; null and "" both fall back to the no-result
    // text under the same single-line layout.
    if (msg != null && msg.length() > 0) {
      buff1.append(Messages.errorTitle);
      buff1.append(" </center> <br> <f4> <center> ").append(msg);
    } else {
      buff1.append(Messages.noResult);
    }
    
    buff1.append(" </center> <vs> 1 <c4> <bg> 1 <vs> 1 <c2> <bg> 1000 <me>");

    setText(buff1.toString());
    clearCommands();
    addCommand(backCommand);
    addCommand(okCommand);
  }
  
  public void showNotice() {
    setFooterVisible(Layout.isFooterVisible());
    
    StringBuffer buff1 = new StringBuffer();
    buff1.append("<vs> ").append(12).append(" <ig2> <c1> <f4> <br> <vs> ").append(2);
    buff1.append(" ").append(Messages.maxLookupsReached).append(" <f3> <br> <br> <lo>");
    buff1.append(" 2 <ro> 2 ").append(Messages.lookupLimitNotice).append("<me>");
     
    setText(buff1.toString());
    clearCommands();
    addCommand(backCommand);
    addCommand(registerCommand);
  }
  
  /**
   * Chooses one of three layouts by view height: 110 or more gives text, icon, text; 85 to 109
   * gives the icon only; below 85 gives two text lines. Null key or value become empty strings.
   * The catch of Throwable means any failure leaves the previous text on the screen.
   */
  public final void showEntry(final SettingEntry item) {
    try {
      setFooterVisible(false);
      
      // Init
      String id1 = item.key;
      String id2 = item.value;    
      
      if (id1 == null) id1 = "";
      if (id2 == null) id2 = "";
      
      final StringBuffer buff = new StringBuffer();
      
      // The enabled flag only picks the colour tag: c6 when enabled, c1 otherwise.
      if (item.enabled) {
        buff.append("<c6> ");
      } else {
        buff.append("<c1> ");
      }
      
      int h1 = computeViewHeight();
      int ph1 = 5;
      int lineCount = 2;
      // The defaults of 5 and 85 stay in use if reading the image or font height throws.
      int h4 = 85;
      
      if (h1 >= 110) {
        try {
          // Two text lines around the icon
          h4 = style.image5.getHeight();
          int h = h1 - h4;
          int fh = style.font4.getHeight();
          // For example, a view height of 200, an icon height of 60 and a font4 height of 20 give
          // h = 140 and ph1 = (140-40)/2 = 50.
          ph1 = (h - (fh * lineCount)) / lineCount;  
        } catch (Exception ex) {}
        
        buff.append("<vs> ").append(ph1).append(" <f4> <br> <center> ");
        buff.append(id1).append(" </center> <center> <ig5> </center> ");
        buff.append("<vs> ").append(h4).append(" <br> <center> ");
        buff.append(id2).append(" </center>");
        buff.append(" <me>");
        setText(buff.toString());
      } else if (h1 >= 85) {
        ph1 = 0;
        try {
          // Icon only
          int h = h1 - style.image5.getHeight();
          // For example, a view height of 100 and an icon height of 60 give ph1 = 20.
          ph1 = h / 2;
        } catch (Exception ex) {}
        
        buff.append("<vs> ").append(ph1).append(" <center> <ig5> </center>");
        buff.append(" <me>");
        setText(buff.toString());
      } else {
        // Two text lines only
        ph1 = 15;
        try {
         int fh = style.font1.getHeight();
         // For example, a view height of 60 and a font1 height of 15 give (60-30)/2 = 15, the same
         // value as the default.
         int h = h1 - (fh * lineCount);
         ph1 = h / lineCount;
        } catch (Exception ex) {}
        
        buff.append("<vs> ").append(ph1).append(" <f1> <br> <center> ");
        buff.append(id1).append(" </center> <br> <center> ");
        buff.append(id2).append(" </center> <me>");
        setText(buff.toString());
      }
       
      // Every command is removed and none is added, so while an entry is shown the screen can only
      // be left with the LEFT and RIGHT keys handled in keyPressed.
      clearCommands();
    } catch (Throwable ex) {
    }
  }

  /**
   * All nine commands are removed, each in its own try, so a failure on one does not stop the
   * rest. Removing a command that is not present has no effect in MIDP.
   */
  private void clearCommands() {
    try {
      removeCommand(backCommand);
    } catch (Exception ex) {}
    try {
      removeCommand(startDemoCommand);
    } catch (Exception ex) {}
    try {
      removeCommand(okCommand);
    } catch (Exception ex) {}
    try {
      removeCommand(searchCommand);
    } catch (Exception ex) {
    }
    try {
      removeCommand(aboutCommand);
    } catch (Exception ex) {}
    try {
      removeCommand(registerCommand);
    } catch (Exception ex) {}
    try {
      removeCommand(helpCommand);
    } catch (Exception ex) {}
    try {
      removeCommand(historyCommand);
    } catch (Exception ex) {}
    try {
      removeCommand(exitCommand);
    } catch (Exception ex) {}
  }
  
  public void clearText() {
    setText(null);
  }

  protected void keyPressed(int keyCode) {
    // FIRE starts a lookup only on the demo terms state; LEFT and RIGHT step through History when
    // a move is possible. Every other case, including arrows with nowhere to go, falls through to
    // the superclass handling.
    int action = getGameAction(keyCode);
    if (action == Canvas.FIRE) {
      if (current instanceof EmptyListener) {
        History.push(new LookupResult());
        return;
      }
    } else if (action == Canvas.LEFT) {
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
    super.keyPressed(keyCode);
  }

  public void commandAction(final Command cmd, final Displayable target) {
    if (cmd == backCommand) {
      if (History.canGoBack()) {
        History.goBack();
      }
    } else if (cmd == searchCommand) {
      // Unregistered users get the EmptyListener state, which refresh shows as the demo terms
      // screen, before any lookup; registered users go straight to a LookupResult.
      if (!AccountChecker.isRegistered()) {
        History.push(new EmptyListener());
      } else {
        History.push(new LookupResult());
      }
    } else if (cmd == startDemoCommand || cmd == okCommand) {
      History.push(new LookupResult());
    } else if (cmd == aboutCommand) {
      History.push(new PlaceholderListener());
    } else if (cmd == historyCommand) {
      History.push(new SearchOpener());
    } else if (cmd == exitCommand) {
      // Saves preferences and ends the MIDlet through WFB.shutdown.
      WFB.getInstance().shutdown();
    } else if (cmd == registerCommand) {
      // Register: the Marker opens the registration form; showIntro leaves Register off when the
      // previous state is that Marker.
      History.push(new Marker());
    } else if (cmd == helpCommand) {
      History.push(new EmptyHandler());
    }
  }
  
  /**
   * States of other types, such as LookupResult, Marker or SearchOpener, are ignored and current
   * keeps its old value, so a later size change redraws the last accepted state.
   */
  private void handleEvent(HistoryEvent e) {
    if (e == null || e.value == null) return;
    
    if (e.value instanceof SettingEntry
      || e.value instanceof MessageState
      || e.value instanceof NoticeState
      || e.value instanceof EmptyListener
      || e.value instanceof PlaceholderListener
      || e.value instanceof EmptyHandler
      || e.value instanceof MainMenuState) {
      current = e.value;
      refresh();
    }
  }

  protected void sizeChanged(int w, int h) {
    super.sizeChanged(w, h);
    // Layout gets the new size before the redraw, so any Layout value the show methods read
    // reflects it.
    Layout.setScreenSize(w, h);
    
    // Changing screen dimensions
    if (Display.getDisplay(WFB.getInstance()).getCurrent() == this) {
      refresh();
    }
  }
}
