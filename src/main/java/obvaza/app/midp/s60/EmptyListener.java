/*
 * Another implementation of obvaza.dict.midp.ListenerBase with no members, the same shape as
 * EmptyHandler.
 */
package obvaza.app.midp.s60;

class EmptyListener implements obvaza.dict.midp.ListenerBase {
}
