package obvaza.app.midp.s60;

/**
 * Sent after a RichTextCanvas paints: its scroll position, view height and content height.
 */
public class ShowEvent {
    public final int scroll;
    public final int viewHeight;
    public final int totalHeight;

    public ShowEvent(int scroll, int viewHeight, int totalHeight) {
        this.scroll = scroll;
        this.viewHeight = viewHeight;
        this.totalHeight = totalHeight;
    }
}
