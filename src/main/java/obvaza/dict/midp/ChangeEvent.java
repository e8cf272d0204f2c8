package obvaza.dict.midp;

/**
 * Event passed to history change listeners before the history stack is
 * changed.
 */
public class ChangeEvent {
}
