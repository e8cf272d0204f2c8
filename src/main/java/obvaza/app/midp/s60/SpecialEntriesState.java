package obvaza.app.midp.s60;

/**
 * History state: The special entries page (HomeScreen).
 */
class SpecialEntriesState {
}
