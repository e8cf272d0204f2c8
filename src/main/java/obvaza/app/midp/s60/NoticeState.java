package obvaza.app.midp.s60;

/**
 * History state: The notice that the demo look-ups are used up (ContentScreen).
 */
class NoticeState {
}
