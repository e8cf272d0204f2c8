package obvaza.app.midp.s60;

/**
 * A link chosen on a RichTextCanvas; item.name is the link target.
 */
public class LinkEvent {
    public final Object source;
    public final LayoutItem item;

    public LinkEvent(Object source, LayoutItem item) {
        this.source = source;
        this.item = item;
    }
}
