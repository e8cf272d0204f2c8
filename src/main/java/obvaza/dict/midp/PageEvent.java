/*
 * Carries a page object, its index, title and cached flag to page listeners; only the page
 * reference is final.
 */
package obvaza.dict.midp;

/**
 * Event describing a page to display.
 */
public class PageEvent {
	public final Object page;
	
	public int index;
	
	public String title;

	public boolean cached;
	
	public PageEvent( Object page, int index, String title, boolean cached ) {
		this.page = page;
		this.index = index;
		this.title = title;
		this.cached = cached;
	}
}
