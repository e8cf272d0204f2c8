package obvaza.app.midp.s60;

/**
 * Sets up what every screen reads before it is built: the English strings of Messages.
 */
public class CoreInitializer {

    public CoreInitializer() {
        new EnglishMessages();
    }
}
