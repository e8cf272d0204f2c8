package obvaza.app.midp.s60;

/**
 * History state: The main menu (ContentScreen's home page).
 */
class MainMenuState {
}
