package obvaza.app.midp.s60;

/**
 * Told each time a RichTextCanvas has painted.
 */
public interface ScreenListener {
    public void onShow(ShowEvent e);
}
