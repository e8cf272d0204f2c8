/*
 * Callback that receives a PageEvent describing a page to display.
 */
package obvaza.dict.midp;

public interface PageListener {
	public void onPageEvent( PageEvent e );
}
