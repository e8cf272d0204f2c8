package obvaza.app.midp.s60;

/**
 * Screen size shared by the screens, updated whenever a canvas reports a new size.
 */
public class Layout {
    private static int width;
    private static int height;

    public static void setScreenSize(int w, int h) {
        width = w;
        height = h;
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    /**
     * S60 full-screen canvases draw their own "Options" bar at the bottom in portrait; in
     * landscape the soft keys sit beside the screen and no bar is drawn.
     */
    public static boolean isFooterVisible() {
        return height >= width;
    }
}
