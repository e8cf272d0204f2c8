/*
 * MIDlet entry point. The first startApp shows a splash screen, builds the core, the dictionary
 * engine, the ScreenManager and the screens, and then either shows the license screen or pushes
 * the main-menu state into History. The constructor sets the static instance, so other classes
 * reach the engine, the UI and the search history through getInstance. shutdown saves preferences
 * and ends the MIDlet; destroyApp and ContentScreen's exit command both call it.
 */
package obvaza.app.midp.s60;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import obvaza.dict.midp.Dictionary;
import obvaza.dict.midp.History;
import obvaza.dict.midp.Preferences;

/**
 * Main midlet
 * 
 */
public class WFB extends MIDlet {
  private SplashCanvas splashScreen;
  /**
   * Set in the constructor, before startApp runs; the getters return null until startApp has built
   * their objects.
   */
  private static WFB instance;
  private Dictionary engine;
  private ScreenManager ui;
  private SearchHistory history;

  public WFB() {
    instance = this;
  }

  /**
   * The first call builds the engine, UI and screens. SearchHistory needs the engine, and screens
   * need the ScreenManager, so this order must be kept.
   */
  protected void startApp() throws MIDletStateChangeException {
    // A resume after pauseApp finds them built, and the Display keeps the screen that was current.
    if (ui != null) {
      return;
    }
    createSplash();

    new CoreInitializer();
    showSplashMessage("Core");

    engine = new Dictionary();
    showSplashMessage("Search engine");

    ui = new ScreenManager(this);
    instance.showSplashMessage("User interface");

    // Create screens
    new SearchForm(ui);
    instance.showSplashMessage("UI components");

    // ContentScreen registers its History listener here, so it must exist before MainMenuState is
    // pushed below, or the home screen would never be drawn.
    new ContentScreen(ui);
    new DictionaryCanvas(ui);
    new HomeScreen();
    instance.showSplashMessage("History");

    history = new SearchHistory(engine);

    if (!AccountChecker.isRegistered()) {
      new RegistrationForm(ui);
    }

    // Until the license is acknowledged, the license screen is shown instead of the main menu.
    if (!Preferences.getInstance().isAcknowledged()) {
      ui.showScreen(new LicenseScreen(ui));
    } else {
      History.push(new MainMenuState());
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    shutdown();
  }
  
  public void shutdown() {
    Preferences.save();
    notifyDestroyed();
  }

  public final static WFB getInstance() {
    return instance;
  }
  
  public final ScreenManager getUi() {
    return ui;
  }
  
  public final SearchHistory getHistory() {
    return history;
  }
  
  public final Dictionary getEngine() {
    return engine;
  }

  private void createSplash() {
    try {
      splashScreen = new SplashCanvas();
      Display.getDisplay(this).setCurrent(splashScreen);
    } catch (Exception ex) {
      ex.printStackTrace();      
    }
  }

  /**
   * Messages are ignored if the splash canvas could not be created.
   */
  public final void showSplashMessage(String msg) {
    if (splashScreen != null) {
      splashScreen.setStatus(msg);
    }
  }
}
