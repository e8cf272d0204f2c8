/*
 * Callback that receives LinkEvent objects through onEvent.
 */
package obvaza.app.midp.s60;

public interface Listener {
  public void onEvent(LinkEvent e);
}
