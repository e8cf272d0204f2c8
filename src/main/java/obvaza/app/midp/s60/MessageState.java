package obvaza.app.midp.s60;

/**
 * History state: a message page, such as a failed lookup (ContentScreen).
 */
class MessageState {
    public final String message;

    public MessageState(String message) {
        this.message = message;
    }
}
