package obvaza.dict.midp;

/**
 * Marker for history entries that are replaced by the next push and dropped
 * when going back.
 */
public interface ListenerBase {
}
