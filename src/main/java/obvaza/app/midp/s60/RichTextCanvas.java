/*
 * Renders paged markup as a scrollable, link-navigable view on a MIDP canvas. Text given to
 * setTextAt is split into pages at each "<me>" marker. On the first paint, parsePage compiles each
 * page's tags and words into an opcode list, a short-argument list and a text list, and drawPage
 * runs those lists into an off-screen image. The first run of a page measures and wraps words,
 * writes every word's position back into reserved argument slots and collects link and icon-link
 * LayoutItems; later runs only replay the stored positions, shifted by the page's current top.
 * paint stacks pages using pageHeights, which also drive scrolling, the scroll bar and the up/down
 * key handling that walks the items and highlights the chosen link through drawItem; selections
 * and anchors requested outside paint wait in pending fields until the next paint.
 */
package obvaza.app.midp.s60;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import obvaza.app.utils.Tokenizer;

public class RichTextCanvas extends javax.microedition.lcdui.Canvas {
	private final int lineGap = 2;
	private final int indentStep = 1;
	private final int rowPadding = 5;

	/**
	 * Off-screen image covering the view area plus the 5 px scroll bar column; pages and
	 * highlights are drawn here and then copied to the screen. Setting it to null makes the next
	 * paint create a new one and redraw every visible page.
	 */
	private javax.microedition.lcdui.Image bufferImage;
	private Theme theme;

	private boolean enabled = true;

	private boolean footerVisible = false;

	/**
	 * Footer state as of the last paint; when it differs from footerVisible, paint recomputes the
	 * view size, because the footer takes its font height plus 3 px from the bottom.
	 */
	private boolean shownLastPainted = false;

	/**
	 * Number of "<me>" markers in the current text, which is also the length of every per-page
	 * array; zero means paint only fills the background.
	 */
	private int pageCount;

	/**
	 * Link and icon-link items per page, in the order drawPage met them; an item's index is its
	 * position in its page's row. A page's row stays null until that page is laid out for the
	 * first time.
	 */
	public LayoutItem[][] items;

	/**
	 * Width available to content: the canvas width minus the 5 px scroll bar column. A value below
	 * 1, as after sizeChanged, marks the sizes as stale and makes paint recompute them.
	 */
	private int contentWidth;

	/**
	 * Height of the content area in pixels, not counting the footer when it is shown.
	 */
	private int viewHeight;

	/**
	 * Pen y, 20 px below the view, at or beyond which a replayed link run is skipped instead of
	 * drawn.
	 */
	private int clipLimit;

	/**
	 * Compiled form of each page, produced by parsePage. opArgs also holds the reserved slots into
	 * which the first drawPage run writes word positions, so these arrays are both the program and
	 * the cached layout.
	 */
	private byte[][] opcodes;
	private short[][] opArgs;
	private String[][] opText;

	/**
	 * Height of each page as measured on its layout run, and whether that run has happened;
	 * totalHeight is the sum of the heights and is the scrollable extent.
	 */
	private int[] pageHeights;
	private boolean[] pageLaidOut;
	private int totalHeight;

	/**
	 * Pen position while drawPage runs, in buffer coordinates: lineX is the left edge of the next
	 * word and lineY the bottom edge used with BOTTOM anchors. paint seeds lineY with the page top
	 * and reads it back afterwards to get the page height.
	 */
	private int lineX;
	private int lineY;

	/**
	 * Current left and right insets, set by opcodes 0x6a and 0x6b; both go back to 0 at the start
	 * of each page.
	 */
	private int leftMargin;
	private int rightMargin;

	/**
	 * Horizontal shift of the buffer on screen: 0 when the scroll bar is drawn, 2 when all content
	 * fits and no bar is shown.
	 */
	private int contentOffsetX;

	/**
	 * Index of the last parsed page, or -1 before parsing; every loop over pages stops here.
	 */
	private short lastPageIndex;

	/**
	 * Number of items collected so far on the page being laid out, which is also the index the
	 * next LayoutItem receives.
	 */
	private short itemCount;

	/**
	 * Scroll state kept as a negative offset: a scroll position of 120 px is stored as -120, so
	 * adding it to a document y gives the y on screen.
	 */
	private int scrollOffset;

	/**
	 * Highlighted item, or null; FIRE sends it to the link listeners.
	 */
	private LayoutItem selectedItem;

	/**
	 * Full markup, kept only until parseSource has split it.
	 */
	private String sourceText;

	private boolean parsed;

	/**
	 * Selection requested without a Graphics, together with its ensure-visible flag; paint applies
	 * it once it has a buffer to draw into.
	 */
	private LayoutItem pendingItem;
	private boolean pendingSelectFlag;

	/**
	 * Name of an item to select during the next paint, and the page to search; -1 searches all
	 * pages in order.
	 */
	private String pendingAnchor;

	private int pendingAnchorPage = -1;

	/**
	 * Scratch arrays shared by every page. parsePage fills the op, arg and text buffers and copies
	 * the used prefix out per page, and drawPage collects a page's items in itemBuffer. Their
	 * sizes, given to allocate, cap what one page can hold.
	 */
	private LayoutItem[] itemBuffer;
	private byte[] opBuffer;
	private short[] argBuffer;
	private String[] textBuffer;

	/**
	 * Listeners for FIRE on a selected item and for each finished paint. The paint vector stays
	 * null until the first listener is added, and paint uses that null to skip notification.
	 */
	private java.util.Vector linkListeners;
	private java.util.Vector paintListeners;

	/**
	 * Starts with an empty link listener list and no paint listeners, applies full-screen mode and
	 * sizes the shared scratch buffers.
	 */
	public RichTextCanvas(int itemCapacity, int opCapacity, int argCapacity,
			int textCapacity, boolean fullScreen) {
		linkListeners = new java.util.Vector(1);
		paintListeners = null;
		setFullScreenMode(fullScreen);
		allocate(itemCapacity, opCapacity, argCapacity, textCapacity);
	}

	/**
	 * Replaces the scratch buffers with new ones of the given sizes. Pages already compiled keep
	 * their own copied arrays, so only pages parsed or laid out afterwards see the new limits.
	 * When a page overflows a buffer, its parsing or layout stops at the overflow and what fit is
	 * kept.
	 */
	public final void allocate(int itemCapacity, int opCapacity,
			int argCapacity, int textCapacity) {
		itemBuffer = new LayoutItem[itemCapacity];
		opBuffer = new byte[opCapacity];
		argBuffer = new short[argCapacity];
		textBuffer = new String[textCapacity];
	}

	/**
	 * Drops the off-screen image whenever the canvas is hidden; the next paint allocates a fresh
	 * one and redraws the pages from their cached layout.
	 */
	public final void hideNotify() {
		releaseBuffer();
	}

	public final void releaseBuffer() {
		bufferImage = null;
	}

	/**
	 * Repaints only when the state changes; paint then notices the difference from
	 * shownLastPainted and resizes the view. Exceptions thrown by the repaint calls are ignored.
	 */
	public void setFooterVisible(boolean visible) {
		if (footerVisible != visible) {
			footerVisible = visible;
			try {
				repaint();
				serviceRepaints();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shows the text from its top, with no anchor.
	 */
	public void setText(String text) {
		setTextAt(text, 0, null, -1);
	}

	public void setTextAt(String text, int scrollY, String anchor) {
		setTextAt(text, scrollY, anchor, -1);
	}

	/**
	 * Resets all state for a new text without parsing it. The page count comes from the markers
	 * and the per-page arrays are allocated empty; the next paint parses and lays out the pages.
	 * scrollY is the starting scroll position in pixels and is stored negated. When anchor is
	 * given it is selected during the first paint, on anchorPage unless that is -1.
	 */
	public void setTextAt(String text, int scrollY, String anchor,
			int anchorPage) {
		parsed = false;
		sourceText = text;
		pageCount = 0;
		lastPageIndex = -1;
		selectedItem = null;
		lineX = 0;
		lineY = 0;
		scrollOffset = scrollY * -1;
		pendingAnchor = anchor;
		pendingAnchorPage = anchorPage;
		// Null or empty text clears everything; with pageCount at 0, paint only fills the
		// background.
		if ((text == null) || (text.length() == 0)) {
			items = null;
			opcodes = null;
			opArgs = null;
			opText = null;
			pageHeights = null;
			pageLaidOut = null;
			repaint();
			serviceRepaints();
			return;
		}
		// every page of the text is terminated by a "<me>" marker
		int segments = 0;
		int total = text.length();
		// The last start checked is total - 4, the latest place a complete "<me>" can begin. Only
		// text that ends in a marker forms a page, so "a<me>b<me>" gives 2 pages, and any text
		// after the final marker is never parsed.
		for (int idx = 0; idx < total - 3; ++idx) {
			if (text.charAt(idx) == '<' && text.charAt(idx + 1) == 'm'
					&& text.charAt(idx + 2) == 'e'
					&& text.charAt(idx + 3) == '>')
				segments++;
		}
		pageCount = segments;
		items = new LayoutItem[segments][];
		opcodes = new byte[segments][];
		opArgs = new short[segments][];
		opText = new String[segments][];
		pageHeights = new int[segments];
		pageLaidOut = new boolean[segments];
		repaint();
		serviceRepaints();
	}

	public final void replacePage(String body, int pageIndex) {
		replacePageWithAnchor(body, pageIndex, null);
	}

	/**
	 * Recompiles one page from new markup and marks it for layout. The next paint lays it out
	 * again, swaps its old height in totalHeight for the new one and moves later pages to match,
	 * then selects anchor on that page; with a null anchor nothing is selected. pageIndex must be
	 * below the current page count. If the text has not been parsed yet, that paint reparses every
	 * page from the stored text and overwrites this page's new markup.
	 */
	public final void replacePageWithAnchor(String body, int pageIndex,
			String anchor) {
		selectedItem = null;
		pageLaidOut[pageIndex] = false;
		parsePage(body, pageIndex);
		pendingAnchor = anchor;
		pendingAnchorPage = pageIndex;
		repaint();
		serviceRepaints();
	}

	public final void setTheme(Theme theme) {
		this.theme = theme;
	}

	/**
	 * Moves the highlight to item. Without a Graphics the request is deferred into pendingItem and
	 * a repaint is forced, so paint performs it. With a Graphics, the previous selection is
	 * redrawn plain and the new one highlighted; ensureVisible also scrolls when the link reaches
	 * outside the view. cachePassImage tells whether gfx is the off-screen buffer, drawn at x 0,
	 * or the screen, where the buffer sits shifted by contentOffsetX. A null item only clears the
	 * selection.
	 */
	public final void selectItem(LayoutItem item, boolean ensureVisible,
			Graphics gfx, boolean cachePassImage) {
		if (gfx == null) {
			pendingItem = item;
			pendingSelectFlag = ensureVisible;
			repaint();
			serviceRepaints();
			return;
		}
		pendingItem = null;
		pendingSelectFlag = false;
		int horizontalOffset = 0;
		if (!cachePassImage)
			horizontalOffset = contentOffsetX;
		if (selectedItem != null)
			drawItem(selectedItem, false, false, horizontalOffset, gfx);
		selectedItem = item;
		if (item == null)
			return;
		drawItem(item, true, ensureVisible, horizontalOffset, gfx);
	}

	/**
	 * Draws one item, selected or not, at its place in the view, and can scroll it into view. The
	 * page's top is the sum of the earlier pageHeights, and drawY is that top on screen. Text
	 * items are drawn together with all neighbouring chunks of the same link; icon items get a
	 * double frame around their bounds. showBorder both disables the off-screen early exit and
	 * enables scrolling the chunk range into view.
	 */
	private final void drawItem(LayoutItem item, boolean selected,
			boolean showBorder, int xOffset, Graphics gfx) {
		int pageTop = 0;
		int pageIdx;
		for (pageIdx = 0; pageIdx < item.page; ++pageIdx)
			pageTop += pageHeights[pageIdx];

		int drawY = pageTop + scrollOffset;
		// Unless a scroll may follow, nothing is drawn when the item's page lies wholly above or
		// below the view; after the summing loop pageIdx equals item.page.
		if (!showBorder) {
			if ((drawY >= viewHeight)
					|| ((drawY + pageHeights[pageIdx]) < 0)) {
				return;
			}
		}
		// The range widens back and forward over neighbouring text entries with the same name,
		// stopping at a null or at the array end, so picking any chunk highlights the whole link.
		int rangeStart = item.index;
		int rangeEnd = item.index;
		short pageStart = item.page;
		if (item.isText) {
			while (rangeStart > 0) {
				--rangeStart;
				LayoutItem prev = items[pageStart][rangeStart];
				if ((prev == null) || (!prev.name.equals(item.name))
						|| (!prev.isText)) {
					++rangeStart;
					break;
				}
			}
			while (true) {
				++rangeEnd;
				if (rangeEnd >= items[pageStart].length) {
					--rangeEnd;
					break;
				}
				LayoutItem candidate = items[pageStart][rangeEnd];
				if ((rangeEnd >= items[pageStart].length) || (candidate == null)
						|| (!candidate.name.equals(item.name))
						|| (!candidate.isText)) {
					--rangeEnd;
					break;
				}
			}
			// Chunks run top to bottom, so the walk stops at the first chunk that starts below the
			// view; chunks above the view are passed over.
			int cursor = rangeStart;
			while (cursor <= rangeEnd) {
				LayoutItem segment = items[pageStart][cursor++];
				if (segment.top + drawY >= viewHeight)
					break;
				if (segment.bottom + drawY >= 0 && segment.name.equals(item.name)) {
					if (theme.fillLinks) {
						if (!selected) {
							gfx.setColor(segment.color);
						} else {
							gfx.setColor(theme.selectedFillColor);
						}
						if (theme.fillLinkRows) {
							// The fill spans from top - lineSpacing to bottom + lineSpacing. A segment
							// from 10 to 24 with lineSpacing 2 fills y 8, height 18.
							gfx.fillRect(xOffset, segment.top
											- theme.lineSpacing + drawY,
									contentWidth, segment.bottom
											- segment.top
											+ theme.lineSpacing * 2);
						} else {
							// cursor has already moved on, so the entry at cursor is the chunk
							// after this one. If that chunk sits on the same row, this chunk is
							// filled up to its left edge, which also covers the gap between words;
							// the last chunk on a row is filled only to its own right edge. A
							// chunk at left 10 followed by one at left 52 gets a fill 42 px wide.
							LayoutItem prev;
							if (cursor <= rangeEnd)
								prev = items[pageStart][cursor];
							else
								prev = null;
							if ((prev == null) || (prev.isText != true)
									|| (prev.bottom != segment.bottom)
									|| !prev.name.startsWith(segment.name)) {
								gfx.fillRect(
										segment.left + xOffset,
										segment.top - theme.lineSpacing
												+ drawY,
										segment.right - segment.left,
										segment.bottom - segment.top
												+ theme.lineSpacing * 2);
							} else {
								gfx.fillRect(segment.left + xOffset,
										segment.top - theme.lineSpacing
												+ drawY,
										prev.left - segment.left, segment.bottom
												- segment.top
												+ theme.lineSpacing * 2);
							}
						}
						// The text is drawn again over the fill so the fill does not hide it.
						if (!selected) {
							gfx.setColor(theme.linkColor);
						} else {
							gfx.setColor(theme.selectedLinkColor);
						}
						gfx.setFont(segment.font);
						gfx.drawString(segment.text, segment.left + xOffset,
								segment.bottom + drawY, Graphics.BOTTOM | Graphics.LEFT);
					} else {
						gfx.setColor(theme.selectedLinkColor);
						gfx.setFont(segment.font);
						gfx.drawString(segment.text, segment.left + xOffset,
								segment.bottom + drawY, Graphics.BOTTOM | Graphics.LEFT);
					}
				}
			}
		} else {
			// Icon items get two nested one-pixel frames, 1 px and 2 px outside the stored bounds;
			// deselecting redraws them in the item's own color.
			if (!selected) {
				gfx.setColor(item.color);
			} else {
				gfx.setColor(theme.selectedFrameColor);
			}
			gfx.drawRect(item.left - 1 + xOffset, item.top + drawY - 1,
					item.right - item.left + 1, item.bottom - item.top + 1);
			gfx.drawRect(item.left - 2 + xOffset, item.top + drawY - 2,
					item.right - item.left + 3, item.bottom - item.top + 3);
		}
		// Scrolls only when part of the range lies outside the view. A range taller than the view
		// is brought in with its top at the view top; otherwise it is centred. A range at top 400
		// on a page at 0, with span 30 in a 200 px view, scrolls to 400 + 15 - 100 = 315, so its
		// middle 415 is the middle of the view.
		if (showBorder) {
			if (items[pageStart][rangeStart].top + drawY < 0
					|| items[pageStart][rangeEnd].bottom + drawY >= viewHeight) {
				int spanHeight = items[pageStart][rangeEnd].bottom
						- items[pageStart][rangeStart].top;
				if (spanHeight > viewHeight) {
					scrollTo(items[pageStart][rangeStart].top + pageTop);
					return;
				} else {
					scrollTo(items[pageStart][rangeStart].top
							+ spanHeight / 2 - viewHeight / 2 + pageTop);
					return;
				}
			}
		}
	}

	public final LayoutItem getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Selects the first item, scanning pages in order, whose name equals name; pages not yet laid
	 * out are skipped. A null name clears the selection, and with no text nothing happens.
	 */
	public final void selectByName(String name, boolean followTop,
			Graphics gfx, boolean cachePassImage) {
		if (items == null)
			return;
		if (name == null) {
			selectItem(null, false, gfx, cachePassImage);
			return;
		}
		int maxItem = items.length;
		int itemIndex = 0;
		while (itemIndex < maxItem) {
			if (items[itemIndex] != null) {
				int inner = 0;
				while (inner < items[itemIndex].length) {
					LayoutItem current = items[itemIndex][inner];
					if ((current != null) && (current.name.equals(name))) {
						selectItem(current, followTop, gfx, cachePassImage);
						return;
					}
					++inner;
				}
			}
			++itemIndex;
		}
	}

	public final void selectAt(String name, int pageIndex, boolean followTop) {
		selectAtPage(name, pageIndex, followTop, null, false);
	}

	/**
	 * Like selectByName but searches one page only. A null name or a page index outside the page
	 * arrays clears the selection; a page with no items yet leaves the selection unchanged.
	 */
	public final void selectAtPage(String name, int pageIndex,
			boolean followTop, Graphics gfx, boolean cachePassImage) {
		if (items == null)
			return;
		int pageCount = items.length;
		if ((name == null) || (pageIndex < 0)
				|| (pageIndex > (pageCount - 1))) {
			selectItem(null, false, gfx, cachePassImage);
			return;
		}
		if (items[pageIndex] == null)
			return;
		int entry = 0;
		while (entry < items[pageIndex].length) {
			LayoutItem current = items[pageIndex][entry];
			if ((current != null) && (current.name.equals(name))) {
				selectItem(current, followTop, gfx, cachePassImage);
				return;
			}
			++entry;
		}
	}

	/**
	 * Moves the selection to the item findNextItem returns and lets the next paint draw it;
	 * nothing changes when there is none.
	 */
	public final void redrawSelected() {
		LayoutItem newItem = findNextItem();
		if (newItem != null)
			selectItem(newItem, false, null, false);
	}

	/**
	 * Returns the item after the selected one. It skips the remaining chunks of the selected link
	 * on its page and continues on the following pages from their start. With nothing selected it
	 * returns the first item whose whole link is visible, or else the first item that is partly
	 * visible. Returns null past the last item of the last page.
	 */
	public final LayoutItem findNextItem() {
		if (selectedItem == null) {
			LayoutItem candidate = findVisibleForward(true);
			if (candidate == null)
				candidate = findVisibleForward(false);
			if (candidate != null)
				return candidate;
			return null;
		}
		short scanPage = selectedItem.page;
		int scanIndex = selectedItem.index + 1;
		int pageCursor = scanPage;
		while (pageCursor <= lastPageIndex) {
			int inner = scanIndex;
			while ((inner < items[pageCursor].length)
					&& (items[pageCursor][inner] != null)) {
				LayoutItem candidate = items[pageCursor][inner];
				// A chunk of the selected link is skipped; when that chunk is the page's last
				// entry, the scan moves on to the next page.
				if ((selectedItem.isText) && (candidate.isText)
						&& (pageCursor == selectedItem.page)
						&& (candidate.name.equals(selectedItem.name))) {
					if (inner == items[pageCursor].length - 1)
						break;
					++inner;
				} else {
					return items[pageCursor][inner];
				}
			}
			scanIndex = 0;
			++pageCursor;
		}
		return null;
	}

	/**
	 * Mirror of findNextItem going backwards: null entries and chunks of the selected link are
	 * skipped, and each earlier page is scanned from its last entry. The result may be the last
	 * chunk of a link; keyPressed then walks back to that link's first chunk.
	 */
	public final LayoutItem findPrevItem() {
		if (selectedItem == null) {
			LayoutItem candidate = findVisibleBackward(true);
			if (candidate == null)
				candidate = findVisibleBackward(false);
			if (candidate != null)
				return candidate;
			return null;
		}
		short scanPage = selectedItem.page;
		int scanIndex = selectedItem.index - 1;
		int pageCursor = scanPage;
		while (pageCursor > -1) {
			int inner = scanIndex;
			while (inner > -1) {
				LayoutItem candidate = items[pageCursor][inner];
				if ((candidate == null)
						|| (((candidate.isText) && (selectedItem.isText)
								&& (pageCursor == selectedItem.page) && (candidate.name
									.equals(selectedItem.name))))) {
					--inner;
				} else {
					return items[pageCursor][inner];
				}
			}
			// scanIndex becomes the last index of the page visited next; on page 0 the loop ends
			// anyway.
			if (pageCursor > 0)
				scanIndex = items[pageCursor - 1].length - 1;
			--pageCursor;
		}
		return null;
	}

	/**
	 * Scroll position in pixels, positive downwards.
	 */
	public final int getScrollPosition() {
		return scrollOffset * -1;
	}

	/**
	 * Sets the scroll so that targetY, a document y, is at the view top, clamped to 0 through
	 * totalHeight - viewHeight, then repaints. When the content fits in the view the scroll is
	 * left as it is. With totalHeight 900 and viewHeight 300, a target of 700 is clamped to 600
	 * and stored as -600.
	 */
	private final void scrollTo(int targetY) {
		if (totalHeight <= viewHeight) {
			repaint();
			serviceRepaints();
			return;
		}
		if (targetY < 0) {
			if (scrollOffset == 0) {
				repaint();
				serviceRepaints();
				return;
			} else {
				scrollOffset = 0;
				repaint();
				serviceRepaints();
				return;
			}
		}
		if (targetY > totalHeight - viewHeight) {
			if (scrollOffset == (totalHeight - viewHeight) * -1) {
				repaint();
				serviceRepaints();
				return;
			} else {
				scrollOffset = (totalHeight - viewHeight) * -1;
				repaint();
				serviceRepaints();
				return;
			}
		}
		scrollOffset = -targetY;
		repaint();
		serviceRepaints();
	}

	/**
	 * Scrolls by amount pixels; scrollTo clamps the result.
	 */
	public final void scrollDown(int amount) {
		scrollTo(scrollOffset * -1 + amount);
	}

	public final void scrollUp(int amount) {
		scrollTo(scrollOffset * -1 - amount);
	}

	/**
	 * Moves by one theme.scrollStep.
	 */
	public final void pageDown() {
		scrollDown(theme.scrollStep);
	}

	public final void pageUp() {
		scrollUp(theme.scrollStep);
	}

	/**
	 * Scrolls to the top of the first page that starts after the current scroll position, and
	 * clears the selection. It needs at least two pages and does nothing at the end of the
	 * document. With page heights 300, 400 and 200 and scroll 350, the sum stops at 700 with
	 * cursor 2, so the view jumps to 700.
	 */
	public final void jumpToNextPage() {
		if (lastPageIndex < 1)
			return;
		int targetScroll = getScrollPosition();
		if (targetScroll + viewHeight >= totalHeight)
			return;
		int offset = 0;
		int pageCursor = 0;
		while ((pageCursor <= lastPageIndex) && (offset <= targetScroll)) {
			offset += pageHeights[pageCursor];
			++pageCursor;
		}
		// A cursor past the last page means no page starts after the view.
		if (pageCursor > lastPageIndex)
			return;
		selectedItem = null;
		scrollTo(offset);
	}

	/**
	 * Scrolls to the top of the page holding the current position, or to the previous page's top
	 * when already at a page top. With heights 300, 400 and 200, scroll 350 stops the sum at 700
	 * after two pages, and subtracting 400 gives 300; scroll 700 also stops at 700 and goes to
	 * 300. At scroll 0 the method returns without scrolling.
	 */
	public final void jumpToPrevPage() {
		if (lastPageIndex < 1)
			return;
		int targetScroll = getScrollPosition();
		int offset = 0;
		int pageCursor = 0;
		while ((pageCursor <= lastPageIndex) && (offset < targetScroll)) {
			offset += pageHeights[pageCursor];
			++pageCursor;
		}
		if (pageCursor < 1) {
			offset = 0;
			pageCursor = 0;
			while (pageCursor < lastPageIndex) {
				offset += pageHeights[pageCursor];
				++pageCursor;
			}
			return;
		} else {
			offset -= pageHeights[pageCursor - 1];
		}
		selectedItem = null;
		scrollTo(offset);
	}

	/**
	 * Renders the view. Sizes are recomputed when unset or when the footer changed, the text is
	 * parsed on first need, and a deferred selection is applied either as a quick highlight on the
	 * existing buffer or inside a full redraw. The full redraw stacks the pages from the scroll
	 * offset, lays out any page not yet laid out and replays the visible ones. It then clamps the
	 * scroll, draws the scroll bar and footer, applies a pending anchor or redraws the selection,
	 * copies the buffer out and notifies paint listeners.
	 */
	public final void paint(Graphics gfx) {
		if ((contentWidth < 1) || (viewHeight < 1)
				|| (footerVisible != shownLastPainted)) {
			bufferImage = null;
			contentWidth = computeViewWidth();
			viewHeight = computeViewHeight();
			clipLimit = viewHeight + 20;
			if ((contentWidth < 1) || (viewHeight < 1)) {
				return;
			}
		}
		// With no pages, only the background is filled and the listeners are told.
		if (pageCount < 1) {
			gfx.setColor(theme.backgroundColor);
			gfx.fillRect(0, 0, contentWidth + 5, viewHeight);
			if (paintListeners != null)
				notifyPaintListeners();
			return;
		}
		if (!parsed) {
			parseSource();
			if (!parsed)
				return;
		}
		if (lastPageIndex < 0)
			return;
		// A deferred selection is drawn on the existing buffer only when a buffer exists and every
		// page is laid out, since item positions and page heights are final only then; in that
		// case only the highlight changes and the buffer is copied out. Otherwise the item just
		// becomes the selection and the full redraw below highlights it.
		if (pendingItem != null) {
			int page = 0;
			while ((page <= lastPageIndex) && (pageLaidOut[page])) {
				++page;
			}
			if ((page <= lastPageIndex) || (bufferImage == null)) {
				selectedItem = pendingItem;
				pendingItem = null;
			} else {
				selectItem(pendingItem, pendingSelectFlag, bufferImage.getGraphics(), true);
				pendingItem = null;
				pendingSelectFlag = false;
				gfx.drawImage(bufferImage, contentOffsetX, 0, Graphics.TOP | Graphics.LEFT);
				return;
			}
		}
		int pageTop = 0;
		if (bufferImage == null) {
			bufferImage = javax.microedition.lcdui.Image.createImage(contentWidth + 5,
					viewHeight);
		}
		Graphics buffer = bufferImage.getGraphics();
		buffer.setColor(theme.backgroundColor);
		buffer.fillRect(0, 0, contentWidth + 5, viewHeight);
		// y walks down the pages in screen coordinates, starting at the negated scroll, so the
		// first page's top is at minus the scroll position.
		int y = scrollOffset;
		short pageIdx = 0;
		while (pageIdx <= lastPageIndex) {
			pageTop = y;
			// A page not yet laid out is always run, even off screen, because its height is known
			// only afterwards. Its old height is taken out of totalHeight and the new one, lineY -
			// pageTop + 1, is added back.
			if (!pageLaidOut[pageIdx]) {
				lineY = pageTop;
				totalHeight -= pageHeights[pageIdx];
				drawPage(pageIdx, buffer);
				pageHeights[pageIdx] = lineY - pageTop + 1;
				totalHeight += pageHeights[pageIdx];
				y += pageHeights[pageIdx];
			} else {
				// Laid-out pages are replayed only when they overlap the view: top inside, bottom
				// inside, or spanning it. With a 300 px view, a page from -500 to -1 is skipped.
				int pageBottom = y + pageHeights[pageIdx] - 1;
				if (((pageTop >= 0) && (pageTop < viewHeight))
						|| ((pageBottom >= 0) && (pageBottom < viewHeight))
						|| ((pageTop < 0) && (pageBottom >= viewHeight))) {
					lineY = pageTop;
					drawPage(pageIdx, buffer);
				}
				y = pageBottom + 1;
			}
			++pageIdx;
		}
		// Layout may shrink the total below the current scroll; the scroll is pulled back to the
		// last valid position, or to 0 when everything fits, and the whole paint runs again.
		if (scrollOffset * -1 > totalHeight - viewHeight) {
			if (totalHeight > viewHeight) {
				scrollOffset = (totalHeight - viewHeight) * -1;
				paint(gfx);
				return;
			} else if (scrollOffset != 0) {
				scrollOffset = 0;
				paint(gfx);
				return;
			}
		}
		// Thumb size and offset use thousandths to keep precision in integer maths. Total 1000 and
		// view 250 give 1000*1000/250 = 4000, then 250*1000/4000 = 62 px. A scroll of 300 gives
		// 1000*1000/-300*-1 = 3333, then 250*1000/3333 = 75 px, which is 300/1000 of the view
		// height.
		if (totalHeight > viewHeight) {
			contentOffsetX = 0;
			int indicatorHeight = totalHeight * 1000 / viewHeight;
			indicatorHeight = viewHeight * 1000 / indicatorHeight;
			int indicatorOffset = 0;
			if (scrollOffset < 0) {
				indicatorOffset = totalHeight * 1000 / scrollOffset * -1;
				indicatorOffset = viewHeight * 1000 / indicatorOffset;
			}
			buffer.setColor(theme.scrollTrackColor);
			buffer.fillRect(contentWidth, 0, 5, viewHeight);
			buffer.setColor(theme.scrollThumbColor);
			buffer.fillRect(contentWidth, indicatorOffset, 5, indicatorHeight);
		} else {
			// Without a scroll bar the buffer is shifted 2 px right, and the strip it leaves
			// uncovered is filled directly on screen.
			contentOffsetX = 2;
			gfx.setColor(theme.backgroundColor);
			gfx.fillRect(0, 0, contentOffsetX, viewHeight);
		}
		// The footer is drawn on the screen below the view area, not into the buffer, with the
		// theme's title 12 px in and 3 px below the view.
		if (footerVisible) {
			int barHeight = theme.footerFont.getHeight();
			gfx.setColor(theme.footerColor);
			gfx.fillRect(0, viewHeight, contentWidth + 5, barHeight + 3);
			gfx.setColor(theme.footerTextColor);
			gfx.setFont(theme.footerFont);
			gfx.drawString(theme.menuTitle, 12, viewHeight + 3, Graphics.TOP | Graphics.LEFT);
		}
		shownLastPainted = footerVisible;
		// A pending anchor is highlighted in the buffer without scrolling, and exceptions from the
		// lookup are ignored. Without an anchor the current selection is drawn again, since the
		// buffer was just repainted without it.
		if (pendingAnchor != null) {
			String anchor = pendingAnchor;
			pendingAnchor = null;
			try {
				if (pendingAnchorPage > -1) {
					selectAtPage(anchor, pendingAnchorPage, false, buffer, true);
				} else
					selectByName(anchor, false, buffer, true);
			} catch (Exception e) {
			}
		} else if (selectedItem != null) {
			selectItem(selectedItem, pendingSelectFlag, buffer, true);
		}
		pendingSelectFlag = false;
		gfx.drawImage(bufferImage, contentOffsetX, 0, Graphics.TOP | Graphics.LEFT);
		if (paintListeners != null)
			notifyPaintListeners();
	}

	/**
	 * The footer takes its font height plus 3 px, the same band paint fills for it.
	 */
	public final int computeViewHeight() {
		if (footerVisible)
			return getHeight() - theme.footerFont.getHeight() - 3;
		else
			return getHeight();
	}

	/**
	 * Leaves 5 px on the right for the scroll bar; the buffer is contentWidth + 5 wide.
	 */
	public final int computeViewWidth() {

		return getWidth() - 5;
	}

	public final void addLinkListener(Listener listener) {
		linkListeners.addElement(listener);
	}

	/**
	 * Creates the vector on first use; paint notifies only when it exists.
	 */
	public final void addPaintListener(ScreenListener listener) {
		if (paintListeners == null)
			paintListeners = new java.util.Vector();
		paintListeners.addElement(listener);
	}

	/**
	 * Finds the first item in view, page by page from the top. With requireTextSpan, each run of
	 * consecutive entries sharing a name counts as one link and qualifies only if it starts at or
	 * below the view top and ends above the view bottom; the run's first item is returned. Without
	 * it, an item qualifies if its top or bottom is in view or it spans the view. Returns null
	 * once a page starts below the view.
	 */
	private final LayoutItem findVisibleForward(boolean requireTextSpan) {
		int pageTop = 0;
		int pageIdx = 0;
		while (pageIdx <= lastPageIndex) {
			if (pageTop + scrollOffset >= viewHeight)
				return null;
			// Pages lying wholly above the view are passed over.
			if (pageTop + pageHeights[pageIdx] + scrollOffset > 0) {
				int itemCursor = 0;
				int pageItemCount = items[pageIdx].length;
				while (itemCursor < pageItemCount) {
					if (items[pageIdx][itemCursor] == null)
						break;
					LayoutItem candidate = items[pageIdx][itemCursor];
					if (requireTextSpan) {
						while ((++itemCursor < pageItemCount)
								&& (items[pageIdx][itemCursor] != null)
								&& (items[pageIdx][itemCursor]
										.name.equals(candidate.name))) {
						}
						// The loop overshoots by one, so stepping back leaves itemCursor on the
						// run's last entry, and the increment at the loop's end moves on to the
						// next run.
						--itemCursor;
						LayoutItem endItem = items[pageIdx][itemCursor];
						if ((candidate.top + pageTop + scrollOffset >= 0)
								&& (endItem.bottom + pageTop + scrollOffset < viewHeight)) {
							return candidate;
						}
					} else if (((candidate.top + pageTop + scrollOffset >= 0) && (candidate.top
									+ pageTop + scrollOffset < viewHeight))
							|| ((candidate.bottom + pageTop + scrollOffset >= 0) && (candidate.bottom
									+ pageTop + scrollOffset < viewHeight))
							|| ((candidate.top + pageTop + scrollOffset < 0) && (candidate.bottom
									+ pageTop + scrollOffset >= viewHeight))) {
						return candidate;
					}
					++itemCursor;
				}
			}
			pageTop += pageHeights[pageIdx];
			++pageIdx;
		}
		return null;
	}

	/**
	 * Backward counterpart of findVisibleForward, starting from the bottom of the last page. With
	 * matchName, an item and the entry just before it count as one link when they share a name,
	 * and the earlier one is returned if the pair is fully in view; otherwise the same
	 * partial-visibility test is used. Returns null once a page lies wholly above the view.
	 */
	private final LayoutItem findVisibleBackward(boolean matchName) {
		int offset = totalHeight;
		int pageIdx = lastPageIndex;
		while (pageIdx >= 0) {
			if (offset + scrollOffset <= 0)
				return null;
			int pageTop = offset - pageHeights[pageIdx];
			if (pageTop + scrollOffset < viewHeight) {
				int itemCursor = items[pageIdx].length - 1;
				while ((itemCursor >= 0) && (items[pageIdx][itemCursor] != null)) {
					LayoutItem candidate = items[pageIdx][itemCursor];
					if (matchName) {
						if ((--itemCursor < 0)
								|| (items[pageIdx][itemCursor] == null)
								|| (!items[pageIdx][itemCursor].name
										.equals(candidate.name)))
							++itemCursor;
						LayoutItem topItem = items[pageIdx][itemCursor];
						if ((topItem.top + pageTop + scrollOffset >= 0)
								&& (candidate.bottom + pageTop + scrollOffset < viewHeight)) {
							return topItem;
						}
					} else if (((candidate.top + pageTop + scrollOffset >= 0) && (candidate.top
									+ pageTop + scrollOffset < viewHeight))
							|| ((candidate.bottom + pageTop + scrollOffset >= 0) && (candidate.bottom
									+ pageTop + scrollOffset < viewHeight))
							|| ((candidate.top + pageTop + scrollOffset < 0) && (candidate.bottom
									+ pageTop + scrollOffset >= viewHeight))) {
						return candidate;
					}
					--itemCursor;
				}
			}
			offset -= pageHeights[pageIdx];
			--pageIdx;
		}
		return null;
	}

	/**
	 * Splits the stored text at each "<me>" marker and compiles each piece with parsePage into
	 * page slots 0, 1 and so on, leaving lastPageIndex on the last filled slot. All layout flags,
	 * heights and totalHeight are reset first, so the next paint lays out every page again.
	 */
	private final void parseSource() {
		if (sourceText == null)
			return;
		int initIndex = 0;
		while (initIndex < pageCount) {
			pageLaidOut[initIndex] = false;
			pageHeights[initIndex] = 0;
			++initIndex;
		}
		totalHeight = 0;
		lastPageIndex = -1;
		int segmentStart = 0;
		int textLength = sourceText.length();
		for (int scanIndex = 0; scanIndex < textLength - 3; ++scanIndex) {
			if (sourceText.charAt(scanIndex) == '<'
					&& sourceText.charAt(scanIndex + 1) == 'm'
					&& sourceText.charAt(scanIndex + 2) == 'e'
					&& sourceText.charAt(scanIndex + 3) == '>') {
				++lastPageIndex;
				parsePage(sourceText.substring(segmentStart, scanIndex),
						lastPageIndex);
				// segmentStart becomes the first character after the marker; scanIndex is left on
				// its '>' so the loop increment moves past it.
				segmentStart = (scanIndex += 3) + 1;
			}
		}
		parsed = true;
		sourceText = null;
		// The shared buffers are cleared from the start up to the first empty slot, so they no
		// longer reference the parsed strings or the previous items.
		int bufCursor = 0;
		while ((bufCursor < itemBuffer.length)
				&& (itemBuffer[bufCursor] != null)) {
			itemBuffer[bufCursor] = null;
			++bufCursor;
		}
		bufCursor = 0;
		while ((bufCursor < textBuffer.length)
				&& (textBuffer[bufCursor] != null)) {
			textBuffer[bufCursor] = null;
			++bufCursor;
		}
	}

	// Compiles the markup of one page into opcodes, numeric arguments and text runs.
	private final void parsePage(String body, int pageIndex) {
		// drawPage must read arguments and text entries in exactly the order they are written
		// here. A text run of n words takes a count plus 2n + 1 reserved slots (x and y for each
		// word, then the final pen x), so three words use 1 + 7 = 8 slots; centred text and
		// centred icons reserve one slot for x.
		int opIdx = 0;
		int argIdx = 0;
		int textIdx = 0;
		boolean noBreak = false;
		Tokenizer tokenizer = new Tokenizer(body);
		String token = null;
		try {
			while (tokenizer.hasMoreTokens()) {
				token = tokenizer.nextToken();
				// A word outside a tag starts a text run. Outside a no-break region each word is
				// its own entry so it can wrap, and consecutive words are collected until a tag or
				// the end.
				if (token.charAt(0) != '<') {
					if (noBreak != true) {
						int count = 1;
						opBuffer[opIdx++] = 0x74;
						textBuffer[textIdx++] = token;
						while (tokenizer.hasMoreTokens()) {
							token = tokenizer.nextToken();
							if (token.charAt(0) == '<')
								break;
							++count;
							textBuffer[textIdx++] = token;
						}
						argBuffer[argIdx++] = ((short) count);
						argIdx += 2 * count + 1;
					} else {
						opBuffer[opIdx++] = 0x74;
						StringBuffer block = null;
						String firstToken = token;
						String sourceToken = token;
						if (tokenizer.hasMoreTokens()) {
							token = tokenizer.nextToken();
							if (token.charAt(0) != '<') {
								firstToken = sourceToken + " ";
								block = new StringBuffer(firstToken);
								block.append(token);
								while (tokenizer.hasMoreTokens()) {
									token = tokenizer.nextToken();
									if (token.charAt(0) == '<')
										break;
									block.append(" ");
									block.append(token);
								}
							}
						}
						if (block != null)
							textBuffer[textIdx++] = block.toString();
						else {
							textBuffer[textIdx++] = firstToken;
						}
						argBuffer[argIdx++] = 1;
						argIdx += 3;
					}
					// If the run ended at a tag, that tag falls through to the tag handling below;
					// if it ended because the tokens ran out, the loop ends.
					if (token.charAt(0) != '<') {
						continue;
					}
				}
				// Tags are dispatched on their second character and then matched in full; a tag
				// that matches nothing emits no opcode.
				char category = token.charAt(1);
				if (category == 'c') {
					if (token.equals("<c1>")) {
						opBuffer[opIdx++] = 0x00;
					} else if (token.equals("<c2>")) {
						opBuffer[opIdx++] = 0x01;
					} else if (token.equals("<c3>")) {
						opBuffer[opIdx++] = 0x02;
					} else if (token.equals("<c4>")) {
						opBuffer[opIdx++] = 0x03;
					} else if (token.equals("<c5>")) {
						opBuffer[opIdx++] = 0x04;
					} else if (token.equals("<c6>")) {
						opBuffer[opIdx++] = 0x05;
					} else if (token.equals("<center>")) {
						token = tokenizer.nextToken();
						if (token.equals("</center>"))
							continue;
						String another = tokenizer.nextToken();
						if ((another.charAt(0) == '<')
								&& (another.equals("</center>"))) {
							if (token.charAt(0) == '<') {
								if (token.equals("<ig1>")) {
									opBuffer[opIdx++] = 0x72;
									argBuffer[argIdx++] = 70;
									++argIdx;
								} else if (token.equals("<ig2>")) {
									opBuffer[opIdx++] = 0x72;
									argBuffer[argIdx++] = 71;
									++argIdx;
								} else if (token.equals("<ig3>")) {
									opBuffer[opIdx++] = 0x72;
									argBuffer[argIdx++] = 72;
									++argIdx;
								} else if (token.equals("<ig4>")) {
									opBuffer[opIdx++] = 0x72;
									argBuffer[argIdx++] = 73;
									++argIdx;
								} else if (token.equals("<ig5>")) {
									opBuffer[opIdx++] = 0x72;
									argBuffer[argIdx++] = 74;
									++argIdx;
								} else if (token.equals("<ig6>")) {
									opBuffer[opIdx++] = 0x72;
									argBuffer[argIdx++] = 75;
									++argIdx;
								} else if (token.equals("<ig7>")) {
									opBuffer[opIdx++] = 0x72;
									argBuffer[argIdx++] = 76;
									++argIdx;
								} else if (token.equals("<ig8>")) {
									opBuffer[opIdx++] = 0x72;
									argBuffer[argIdx++] = 77;
									++argIdx;
								} else if (token.equals("<ig9>")) {
									opBuffer[opIdx++] = 0x72;
									argBuffer[argIdx++] = 78;
									++argIdx;
								} else if (token.equals("<ig10>")) {
									opBuffer[opIdx++] = 0x72;
									argBuffer[argIdx++] = 79;
									++argIdx;
								} else if (token.equals("<ig11>")) {
									opBuffer[opIdx++] = 0x72;
									argBuffer[argIdx++] = 80;
									++argIdx;
								} else if (token.equals("<ig12>")) {
									opBuffer[opIdx++] = 0x72;
									argBuffer[argIdx++] = 81;
									++argIdx;
								}
								continue;
							}
							opBuffer[opIdx++] = 0x71;
							textBuffer[textIdx++] = token;
							++argIdx;
							continue;
						}
						StringBuffer block = new StringBuffer(token);
						block.append(" ");
						block.append(another);
						String current;
						while (true) {
							current = tokenizer.nextToken();
							if ((current.charAt(0) == '<')
									&& (current.equals("</center>")))
								break;
							block.append(" ");
							block.append(current);
						}
						opBuffer[opIdx++] = 0x71;
						textBuffer[textIdx++] = block.toString();
						++argIdx;
						continue;
					}
				}
				if (category == 'f') {
					if (token.equals("<f1>")) {
						opBuffer[opIdx++] = 0x32;
					} else if (token.equals("<f2>")) {
						opBuffer[opIdx++] = 0x33;
					} else if (token.equals("<f3>")) {
						opBuffer[opIdx++] = 0x34;
					} else if (token.equals("<f4>")) {
						opBuffer[opIdx++] = 0x35;
					} else if (token.equals("<f5>")) {
						opBuffer[opIdx++] = 0x36;
					} else if (token.equals("<f6>")) {
						opBuffer[opIdx++] = 0x37;
					}
				}
				// Inline icons; drawPage draws them at the pen without moving it.
				if (category == 'i') {
					if (token.equals("<ig1>")) {
						opBuffer[opIdx++] = 0x46;
					} else if (token.equals("<ig2>")) {
						opBuffer[opIdx++] = 0x47;
					} else if (token.equals("<ig3>")) {
						opBuffer[opIdx++] = 0x48;
					} else if (token.equals("<ig4>")) {
						opBuffer[opIdx++] = 0x49;
					} else if (token.equals("<ig5>")) {
						opBuffer[opIdx++] = 0x4a;
					} else if (token.equals("<ig6>")) {
						opBuffer[opIdx++] = 0x4b;
					} else if (token.equals("<ig7>")) {
						opBuffer[opIdx++] = 0x4c;
					} else if (token.equals("<ig8>")) {
						opBuffer[opIdx++] = 0x4d;
					} else if (token.equals("<ig9>")) {
						opBuffer[opIdx++] = 0x4e;
					} else if (token.equals("<ig10>")) {
						opBuffer[opIdx++] = 0x4f;
					} else if (token.equals("<ig11>")) {
						opBuffer[opIdx++] = 0x50;
					} else if (token.equals("<ig12>")) {
						opBuffer[opIdx++] = 0x51;
					}
				}
				// <bg> here, and the spacing and margin tags below, read their numeric argument
				// from the next token.
				if (category == 'b') {
					if (token.equals("<bg>")) {
						opBuffer[opIdx++] = 0x64;
						argBuffer[argIdx++] = Short.parseShort(tokenizer
								.nextToken());
					} else if (token.equals("<br>")) {
						opBuffer[opIdx++] = 0x65;
					}
				}
				// The token read after switching the tokenizer's delimiters to a quote is kept as
				// the link target, and after switching to spaces the next token is the label; the
				// results of both switching calls are discarded. Opcode 0x66 takes a chunk count
				// and, like a text run, 2n + 1 reserved slots, with the target stored as the text
				// entry before the label chunks. A multi-word label inside a no-break region is
				// joined into one chunk.
				if (token.equals("<a")) {
					tokenizer.nextTokenWithDelims("\"");
					String url = tokenizer.nextToken();
					tokenizer.nextTokenWithDelims(" ");
					String label = tokenizer.nextToken();
					token = tokenizer.nextToken();
					if ((token.charAt(0) != '<') || (!token.equals("</a>"))) {
						if (noBreak == true) {
							opBuffer[opIdx++] = 0x66;
							textBuffer[textIdx++] = url;
							argBuffer[argIdx++] = 1;
							argIdx += 3;
							StringBuffer labelBuffer = new StringBuffer(label);
							labelBuffer.append(" ");
							labelBuffer.append(token);
							while (true) {
								token = tokenizer.nextToken();
								if ((token.charAt(0) == '<')
										&& (token.equals("</a>"))) {
									textBuffer[textIdx++] = labelBuffer
											.toString();
									break;
								}
								labelBuffer.append(" ");
								labelBuffer.append(token);
							}
							continue;
						}
						int tagCount = 2;
						opBuffer[opIdx++] = 0x66;
						textBuffer[textIdx++] = url;
						textBuffer[textIdx++] = label;
						textBuffer[textIdx++] = token;
						while (true) {
							token = tokenizer.nextToken();
							if ((token.charAt(0) == '<')
									&& (token.equals("</a>")))
								break;
							++tagCount;
							textBuffer[textIdx++] = token;
						}
						argBuffer[argIdx++] = ((short) tagCount);
						argIdx += tagCount * 2 + 1;
						continue;
					}
					// A one-word text label is a one-chunk link. A label that is an icon tag
					// becomes 0x67 with the icon value and the target text and no reserved slots,
					// since drawPage's 0x67 reads only the icon value.
					if ((token.charAt(0) == '<') && (label.charAt(0) != '<')) {
						opBuffer[opIdx++] = 0x66;
						textBuffer[textIdx++] = url;
						textBuffer[textIdx++] = label;
						argBuffer[argIdx++] = 1;
						argIdx += 3;
					} else if (token.charAt(0) == '<') {
						if (label.equals("<ig1>")) {
							opBuffer[opIdx++] = 0x67;
							argBuffer[argIdx++] = 70;
							textBuffer[textIdx++] = url;
							continue;
						} else if (label.equals("<ig2>")) {
							opBuffer[opIdx++] = 0x67;
							argBuffer[argIdx++] = 71;
							textBuffer[textIdx++] = url;
							continue;
						} else if (label.equals("<ig3>")) {
							opBuffer[opIdx++] = 0x67;
							argBuffer[argIdx++] = 72;
							textBuffer[textIdx++] = url;
							continue;
						} else if (label.equals("<ig4>")) {
							opBuffer[opIdx++] = 0x67;
							argBuffer[argIdx++] = 73;
							textBuffer[textIdx++] = url;
							continue;
						} else if (label.equals("<ig5>")) {
							opBuffer[opIdx++] = 0x67;
							argBuffer[argIdx++] = 74;
							textBuffer[textIdx++] = url;
							continue;
						} else if (label.equals("<ig6>")) {
							opBuffer[opIdx++] = 0x67;
							argBuffer[argIdx++] = 75;
							textBuffer[textIdx++] = url;
							continue;
						} else if (label.equals("<ig7>")) {
							opBuffer[opIdx++] = 0x67;
							argBuffer[argIdx++] = 76;
							textBuffer[textIdx++] = url;
							continue;
						} else if (label.equals("<ig8>")) {
							opBuffer[opIdx++] = 0x67;
							argBuffer[argIdx++] = 77;
							textBuffer[textIdx++] = url;
							continue;
						} else if (label.equals("<ig9>")) {
							opBuffer[opIdx++] = 0x67;
							argBuffer[argIdx++] = 78;
							textBuffer[textIdx++] = url;
							continue;
						} else if (label.equals("<ig10>")) {
							opBuffer[opIdx++] = 0x67;
							argBuffer[argIdx++] = 79;
							textBuffer[textIdx++] = url;
							continue;
						} else if (label.equals("<ig11>")) {
							opBuffer[opIdx++] = 0x67;
							argBuffer[argIdx++] = 80;
							textBuffer[textIdx++] = url;
							continue;
						} else if (label.equals("<ig12>")) {
							opBuffer[opIdx++] = 0x67;
							argBuffer[argIdx++] = 81;
							textBuffer[textIdx++] = url;
							continue;
						}
					}
				}
				if (category == 'm') {
					if (token.equals("<mh>")) {
						opBuffer[opIdx++] = 0x6e;
					} else if (token.equals("<mv>")) {
						opBuffer[opIdx++] = 0x6f;
					} else if (token.equals("<ms>")) {
						opBuffer[opIdx++] = 0x70;
					}
				}
				if (category == 'r') {
					if (token.equals("<ro>")) {
						opBuffer[opIdx++] = 0x6b;
						argBuffer[argIdx++] = Short.parseShort(tokenizer
								.nextToken());
					} else if (token.equals("<rh>")) {
						opBuffer[opIdx++] = 0x6c;
					} else if (token.equals("<rv>")) {
						opBuffer[opIdx++] = 0x6d;
					}
				}
				if (category == 'h') {
					if (token.equals("<hs>")) {
						opBuffer[opIdx++] = 0x69;
						argBuffer[argIdx++] = Short.parseShort(tokenizer
								.nextToken());
					} else if (token.equals("<hr>")) {
						opBuffer[opIdx++] = 0x73;
					}
				}
				if (token.equals("<vs>")) {
					opBuffer[opIdx++] = 0x68;
					argBuffer[argIdx++] = Short.parseShort(tokenizer
							.nextToken());
				} else if (token.equals("<lo>")) {
					opBuffer[opIdx++] = 0x6a;
					argBuffer[argIdx++] = Short.parseShort(tokenizer
							.nextToken());
				} else if (token.equals("<nb>")) {
					opBuffer[opIdx++] = 0x75;
					noBreak = true;
				} else if (token.equals("</nb>")) {
					opBuffer[opIdx++] = 0x76;
					noBreak = false;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// An overflow of any scratch buffer ends this page's parsing; an index past its buffer
			// is brought back to length - 1, and only the part before it is copied out.
			if (opIdx >= opBuffer.length)
				opIdx = opBuffer.length - 1;
			if (argIdx >= argBuffer.length)
				argIdx = argBuffer.length - 1;
			if (textIdx >= textBuffer.length)
				textIdx = textBuffer.length - 1;
		}
		// A text run's reserved slots are skipped without a write, so a final run can pass the end
		// of argBuffer without an exception; the copy then keeps what the buffer holds.
		if (argIdx > argBuffer.length)
			argIdx = argBuffer.length;
		opcodes[pageIndex] = new byte[opIdx];
		System.arraycopy(opBuffer, 0, opcodes[pageIndex], 0, opIdx);
		opArgs[pageIndex] = new short[argIdx];
		System.arraycopy(argBuffer, 0, opArgs[pageIndex], 0, argIdx);
		opText[pageIndex] = new String[textIdx];
		System.arraycopy(textBuffer, 0, opText[pageIndex], 0, textIdx);
		token = null;
	}

	// Runs the page's opcodes; on the first pass the computed positions are
	// stored back into the argument array and the link items are collected.
	private final void drawPage(short pageIdx, Graphics gfx) {
		// Margins, pen x and item count reset for each page, and origin is the page top that paint
		// passes in through lineY. Stored y values are relative to origin, so a replay at another
		// scroll only needs a different origin. Each page starts with font1, if set, and color1.
		itemCount = 0;
		lineX = 0;
		leftMargin = 0;
		rightMargin = 0;
		int origin = lineY;
		if (theme.font1 != null) {
			gfx.setFont(theme.font1);
		}
		gfx.setColor(theme.color1);
		int opIdx = -1;
		int argIdx = 0;
		int textIdx = 0;
		byte[] currentOps = opcodes[pageIdx];
		short[] currentArgs = opArgs[pageIdx];
		String[] currentText = opText[pageIdx];
		boolean noBreak = false;
		// hasLayout selects the replay path, which reads positions from the argument slots instead
		// of measuring and writing them.
		boolean hasLayout = pageLaidOut[pageIdx];
		try {
			while (true) {
				++opIdx;
				if (opIdx >= currentOps.length)
					break;
				byte opcode = currentOps[opIdx];
				// Opcodes are grouped by range so most values are settled with a few comparisons:
				// colors 0x00 to 0x05, fonts 0x32 to 0x37 and inline icons 0x46 to 0x51 all lie at
				// or below 0x51.
				if (opcode <= 0x51) {
					if (opcode <= 0x05) {
						if (opcode == 0x00) {
							gfx.setColor(theme.color1);
							continue;
						}
						if (opcode == 0x01) {
							gfx.setColor(theme.color2);
							continue;
						}
						if (opcode == 0x02) {
							gfx.setColor(theme.color3);
							continue;
						}
						if (opcode == 0x03) {
							gfx.setColor(theme.color4);
							continue;
						}
						if (opcode == 0x04) {
							gfx.setColor(theme.color5);
							continue;
						}
						if (opcode == 0x05) {
							gfx.setColor(theme.color6);
							continue;
						}
					}
					if (opcode <= 0x37) {
						if (opcode == 0x32) {
							gfx.setFont(theme.font1);
							continue;
						}
						if (opcode == 0x33) {
							gfx.setFont(theme.font2);
							continue;
						}
						if (opcode == 0x34) {
							gfx.setFont(theme.font3);
							continue;
						}
						if (opcode == 0x35) {
							gfx.setFont(theme.font4);
							continue;
						}
						if (opcode == 0x36) {
							gfx.setFont(theme.font5);
							continue;
						}
						if (opcode == 0x37) {
							gfx.setFont(theme.font6);
							continue;
						}
					}
					// Inline icons are drawn with their top-left corner at the pen and do not
					// advance it.
					if (opcode == 0x46) {
						gfx.drawImage(theme.image1, lineX, lineY, Graphics.TOP | Graphics.LEFT);
					} else if (opcode == 0x47) {
						gfx.drawImage(theme.image2, lineX, lineY, Graphics.TOP | Graphics.LEFT);
					} else if (opcode == 0x48) {
						gfx.drawImage(theme.image3, lineX, lineY, Graphics.TOP | Graphics.LEFT);
					} else if (opcode == 0x49) {
						gfx.drawImage(theme.image4, lineX, lineY, Graphics.TOP | Graphics.LEFT);
					} else if (opcode == 0x4a) {
						gfx.drawImage(theme.image5, lineX, lineY, Graphics.TOP | Graphics.LEFT);
					} else if (opcode == 0x4b) {
						gfx.drawImage(theme.image6, lineX, lineY, Graphics.TOP | Graphics.LEFT);
					} else if (opcode == 0x4c) {
						gfx.drawImage(theme.image7, lineX, lineY, Graphics.TOP | Graphics.LEFT);
					} else if (opcode == 0x4d) {
						gfx.drawImage(theme.image8, lineX, lineY, Graphics.TOP | Graphics.LEFT);
					} else if (opcode == 0x4e) {
						gfx.drawImage(theme.image9, lineX, lineY, Graphics.TOP | Graphics.LEFT);
					} else if (opcode == 0x4f) {
						gfx.drawImage(theme.image10, lineX, lineY, Graphics.TOP | Graphics.LEFT);
					} else if (opcode == 0x50) {
						gfx.drawImage(theme.image11, lineX, lineY, Graphics.TOP | Graphics.LEFT);
					} else if (opcode == 0x51) {
						gfx.drawImage(theme.image12, lineX, lineY, Graphics.TOP | Graphics.LEFT);
					} else {
					}
					continue;
				}
				if (opcode <= 0x69) {
					// Fills a band of the given height between the margins, starting at the pen's
					// y, in the current color, without moving the pen.
					if (opcode == 0x64) {
						gfx.fillRect(leftMargin, lineY, contentWidth
								- leftMargin - rightMargin,
								currentArgs[argIdx++]);
					} else if (opcode == 0x65) {
						lineX = leftMargin;
						lineY += gfx.getFont().getHeight() + theme.lineSpacing;
					} else if (opcode == 0x66) {
						// Replay of a link. A run whose starting pen y is at or beyond clipLimit
						// is skipped whole, passing its target, its n chunks and its 2n + 1 slots.
						// Chunks whose y lies above the buffer are skipped, and the others are
						// drawn at their stored positions in theme.linkColor.
						if (hasLayout) {
							short chunkCount = currentArgs[argIdx++];
							if (lineY >= clipLimit) {
								textIdx += chunkCount + 1;
								argIdx += chunkCount * 2 + 1;
								continue;
							}
							int previousColor = gfx.getColor();
							gfx.setColor(theme.linkColor);
							++textIdx;
							int part = 0;
							while (part < chunkCount) {
								lineY = currentArgs[argIdx + 1] + origin;
								if (lineY < 0) {
									++textIdx;
									++argIdx;
									++argIdx;
								} else {
									gfx.drawString(currentText[textIdx++],
											currentArgs[argIdx++], lineY, Graphics.BOTTOM | Graphics.LEFT);
									++argIdx;
								}
								++part;
							}
							lineX = currentArgs[argIdx++];
							gfx.setColor(previousColor);
							continue;
						}
						// First layout of a link: each chunk is placed like a word of a text run,
						// drawn in theme.linkColor and recorded as a LayoutItem with bounds
						// relative to the page top and the color that was active before the link.
						Font partFont = gfx.getFont();
						int spaceWidth = partFont.charWidth(' ');
						int lineHeight = partFont.getHeight();
						short chunkCount = currentArgs[argIdx++];
						int previousColor = gfx.getColor();
						gfx.setColor(theme.linkColor);
						String title = currentText[textIdx++];
						int part = 0;
						while (part < chunkCount) {
							String chunkText = currentText[textIdx++];
							int textWidth = partFont.stringWidth(chunkText);
							if (lineX + textWidth <= contentWidth - rightMargin) {
								gfx.drawString(chunkText, lineX, lineY, Graphics.BOTTOM | Graphics.LEFT);
								// Text is drawn with the BOTTOM|LEFT anchor, so lineY is
								// the bottom of the line and the item's top is lineY minus the
								// font height. Bounds are stored relative to the page top.
								LayoutItem layoutItem = new LayoutItem(pageIdx,
										itemCount, chunkText, title, (short) lineX,
										(short) (lineY - origin - lineHeight),
										(short) (lineX + textWidth),
										(short) (lineY - origin), partFont,
										previousColor);
								itemBuffer[itemCount++] = layoutItem;
								currentArgs[argIdx++] = (short) lineX;
								currentArgs[argIdx++] = ((short) (lineY - origin));
								lineX += textWidth + spaceWidth;
							} else if ((lineX != leftMargin)
									&& (!noBreak)) {
								lineY += lineHeight + theme.lineSpacing;
								lineX = leftMargin;
								if (textWidth > contentWidth - leftMargin
										- rightMargin) {
									// Characters are dropped from the end until the rest plus
									// "..." fits. With 50 px available, a 6-character word 60 px
									// wide at 10 px per character and a 9 px ellipsis shrinks 60,
									// 50, 40, keeping 4 characters for 49 px. The shortened text
									// replaces the entry, so replays draw it too.
									int availableWidth = contentWidth
											- leftMargin - rightMargin;
									int ellipsisWidth = partFont.stringWidth("...");
									int measured = chunkText.length() - 1;
									while (measured >= 0
											&& availableWidth < textWidth
													+ ellipsisWidth) {
										textWidth -= partFont
												.charWidth(chunkText
														.charAt(measured));
										--measured;
									}
									chunkText = new StringBuffer()
											.append(chunkText.substring(0, measured + 1))
											.append("...").toString();
									currentText[textIdx - 1] = chunkText;
									textWidth += ellipsisWidth;
								}
								gfx.drawString(chunkText, lineX, lineY, Graphics.BOTTOM | Graphics.LEFT);
								LayoutItem layoutItem = new LayoutItem(pageIdx,
										itemCount, chunkText, title, (short) lineX,
										(short) (lineY - origin - lineHeight),
										(short) (lineX + textWidth),
										(short) (lineY - origin), partFont,
										previousColor);
								itemBuffer[itemCount++] = layoutItem;
								currentArgs[argIdx++] = (short) lineX;
								currentArgs[argIdx++] = ((short) (lineY - origin));
								lineX += textWidth + spaceWidth;
							} else {
								int availableWidth = contentWidth - lineX
										- rightMargin;
								int ellipsisWidth = partFont.stringWidth("...");
								int measured = chunkText.length() - 1;
								while (measured >= 0
										&& availableWidth < textWidth
												+ ellipsisWidth) {
									textWidth -= partFont.charWidth(chunkText
											.charAt(measured));
									--measured;
								}
								chunkText = new StringBuffer()
										.append(chunkText.substring(0, measured + 1))
										.append("...").toString();
								currentText[textIdx - 1] = chunkText;
								textWidth += ellipsisWidth;
								gfx.drawString(chunkText, lineX, lineY, Graphics.BOTTOM | Graphics.LEFT);
								LayoutItem layoutItem = new LayoutItem(pageIdx,
										itemCount, chunkText, title, (short) lineX,
										(short) (lineY - origin - lineHeight),
										(short) (lineX + textWidth),
										(short) (lineY - origin), partFont,
										previousColor);
								itemBuffer[itemCount++] = layoutItem;
								currentArgs[argIdx++] = (short) lineX;
								currentArgs[argIdx++] = ((short) (lineY - origin));
								lineX += textWidth + spaceWidth;
							}
							++part;
						}
						// The final pen x goes into the run's last slot so a replay can restore
						// it; the no-break flag ends with the run.
						currentArgs[argIdx++] = (short) lineX;
						noBreak = false;
						gfx.setColor(previousColor);
					} else if (opcode == 0x67) {
						short iconType = currentArgs[argIdx++];
						javax.microedition.lcdui.Image iconImage = null;
						if (iconType == 70) {
							iconImage = theme.image1;
						} else if (iconType == 71) {
							iconImage = theme.image2;
						} else if (iconType == 72) {
							iconImage = theme.image3;
						} else if (iconType == 73) {
							iconImage = theme.image4;
						} else if (iconType == 74) {
							iconImage = theme.image5;
						} else if (iconType == 75) {
							iconImage = theme.image6;
						} else if (iconType == 76) {
							iconImage = theme.image7;
						} else if (iconType == 77) {
							iconImage = theme.image8;
						} else if (iconType == 78) {
							iconImage = theme.image9;
						} else if (iconType == 79) {
							iconImage = theme.image10;
						} else if (iconType == 80) {
							iconImage = theme.image11;
						} else if (iconType == 81) {
							iconImage = theme.image12;
						}
						gfx.drawImage(iconImage, lineX, lineY, Graphics.TOP | Graphics.LEFT);
						if (!hasLayout) {
							// Icons use the TOP|LEFT anchor, so the item's top is lineY
							// itself.
							LayoutItem iconItem = new LayoutItem(pageIdx,
									itemCount, iconImage,
									currentText[textIdx], (short) lineX,
									(short) (lineY - origin),
									(short) (lineX + iconImage.getWidth()),
									(short) (lineY + iconImage.getHeight() - origin),
									gfx.getColor());
							itemBuffer[itemCount++] = iconItem;
						}
						++textIdx;
					} else if (opcode == 0x68) {
						// Vertical and horizontal spacing move the pen by their argument.
						lineY += currentArgs[argIdx++];
					} else if (opcode == 0x69) {
						lineX += currentArgs[argIdx++];
					} else {
					}
					continue;
				}
				if (opcode <= 0x6e) {
					// 0x6a sets the left margin and moves the pen to it, 0x6b sets the right
					// margin, 0x6c returns to the left margin, 0x6d puts the pen at buffer y 0
					// rather than the page top, and 0x6e moves it to the last column before the
					// right margin.
					if (opcode == 0x6a) {
						leftMargin = currentArgs[argIdx++];
						lineX = leftMargin;
					} else if (opcode == 0x6b) {
						rightMargin = currentArgs[argIdx++];
					} else if (opcode == 0x6c) {
						lineX = leftMargin;
					} else if (opcode == 0x6d) {
						lineY = 0;
					} else if (opcode == 0x6e) {
						lineX = (contentWidth - rightMargin) - 1;
					} else {
					}
					continue;
				}
				// Text run. Replay draws each word at its stored x and page-relative y, then
				// leaves the pen at the stored final x and at the last word's y, which is the slot
				// two before the read position.
				if (opcode == 0x74) {
					short chunkCount = currentArgs[argIdx++];
					if (hasLayout) {
						int part = 0;
						while (part < chunkCount) {
							gfx.drawString(currentText[textIdx++],
									currentArgs[argIdx++],
									currentArgs[argIdx++] + origin, Graphics.BOTTOM | Graphics.LEFT);
							++part;
						}
						lineX = currentArgs[argIdx++];
						lineY = currentArgs[argIdx - 2] + origin;
						continue;
					} else {
						// First layout measures each word in the current font and places it as for
						// link chunks, writing x and page-relative y into the reserved slots; text
						// runs create no items.
						Font partFont = gfx.getFont();
						int spaceWidth = partFont.charWidth(' ');
						int part = 0;
						while (part < chunkCount) {
							String chunkText = currentText[textIdx];
							int textWidth = partFont.stringWidth(chunkText);
							if (lineX + textWidth <= contentWidth - rightMargin) {
								gfx.drawString(currentText[textIdx++], lineX,
										lineY, Graphics.BOTTOM | Graphics.LEFT);
								currentArgs[argIdx++] = (short) lineX;
								currentArgs[argIdx++] = ((short) (lineY - origin));
								lineX += textWidth + spaceWidth;
							} else if ((lineX != leftMargin)
									&& (!noBreak)) {
								lineY += partFont.getHeight() + theme.lineSpacing;
								lineX = leftMargin;
								if (textWidth > contentWidth - leftMargin
										- rightMargin) {
									int availableWidth = contentWidth
											- leftMargin - rightMargin;
									int ellipsisWidth = partFont.stringWidth("...");
									chunkText = currentText[textIdx];
									int measured = chunkText.length() - 1;
									while (measured >= 0
											&& availableWidth < textWidth
													+ ellipsisWidth) {
										textWidth -= partFont
												.charWidth(chunkText
														.charAt(measured));
										--measured;
									}
									currentText[textIdx] = new StringBuffer()
											.append(chunkText.substring(0, measured + 1))
											.append("...").toString();
									textWidth += ellipsisWidth;
								}
								gfx.drawString(currentText[textIdx++], lineX, lineY, Graphics.BOTTOM | Graphics.LEFT);
								currentArgs[argIdx++] = (short) lineX;
								currentArgs[argIdx++] = ((short) (lineY - origin));
								lineX += textWidth + spaceWidth;
							} else {
								int availableWidth = contentWidth - lineX
										- rightMargin;
								int ellipsisWidth = partFont.stringWidth("...");
								chunkText = currentText[textIdx];
								int measured = chunkText.length() - 1;
								while (measured >= 0
										&& availableWidth < textWidth
												+ ellipsisWidth) {
									textWidth -= partFont.charWidth(chunkText
											.charAt(measured));
									--measured;
								}
								chunkText = new StringBuffer()
										.append(chunkText.substring(0, measured + 1))
										.append("...").toString();
								currentText[textIdx++] = chunkText;
								textWidth += ellipsisWidth;
								gfx.drawString(chunkText, lineX, lineY, Graphics.BOTTOM | Graphics.LEFT);
								currentArgs[argIdx++] = (short) lineX;
								currentArgs[argIdx++] = ((short) (lineY - origin));
								lineX += textWidth + spaceWidth;
							}
							++part;
						}
						currentArgs[argIdx++] = (short) lineX;
						noBreak = false;
					}
				}
				// 0x6f and 0x70 set the pen y to the view height and to the page top respectively.
				if (opcode == 0x6f) {
					lineY = viewHeight;
					continue;
				}
				if (opcode == 0x70) {
					lineY = origin;
					continue;
				}
				// Centred text: x is worked out once, after shortening text wider than the space
				// between the margins, and stored; replay reuses it. The pen's y is used as it is
				// and not advanced. With contentWidth 200, no margins and text 60 px wide, x is
				// 70.
				if (opcode == 0x71) {
					if (hasLayout) {
						gfx.drawString(currentText[textIdx++], currentArgs[argIdx++], lineY, Graphics.BOTTOM | Graphics.LEFT);
						continue;
					} else {
						int textWidth = gfx.getFont().stringWidth(currentText[textIdx]);
						if (textWidth > contentWidth - leftMargin - rightMargin) {
							Font partFont = gfx.getFont();
							int availableWidth = contentWidth - leftMargin - rightMargin;
							int ellipsisWidth = partFont.stringWidth("...");
							String chunkText = currentText[textIdx];
							int measured = chunkText.length() - 1;
							while (measured >= 0 && availableWidth < textWidth + ellipsisWidth) {
								textWidth -= partFont.charWidth(chunkText.charAt(measured));
								--measured;
							}
							currentText[textIdx] = new StringBuffer()
									.append(chunkText.substring(0, measured + 1))
									.append("...").toString();
							textWidth += ellipsisWidth;
						}
						short leftBound = (short) (leftMargin
								+ (contentWidth - rightMargin - leftMargin - textWidth)
								/ 2);
						currentArgs[argIdx++] = leftBound;
						gfx.drawString(currentText[textIdx++], leftBound, lineY, Graphics.BOTTOM | Graphics.LEFT);
						continue;
					}
				}
				// Centred icon: values outside 70 to 81 fall back to image1. Its x is centred
				// between the margins on first layout and read back on replay, and it is drawn
				// top-left at the pen y, which is not advanced.
				if (opcode == 0x72) {
					short iconType = currentArgs[argIdx++];
					javax.microedition.lcdui.Image iconImage;
					iconImage = theme.image1;
					if (iconType == 70) {
						iconImage = theme.image1;
					} else if (iconType == 71) {
						iconImage = theme.image2;
					} else if (iconType == 72) {
						iconImage = theme.image3;
					} else if (iconType == 73) {
						iconImage = theme.image4;
					} else if (iconType == 74) {
						iconImage = theme.image5;
					} else if (iconType == 75) {
						iconImage = theme.image6;
					} else if (iconType == 76) {
						iconImage = theme.image7;
					} else if (iconType == 77) {
						iconImage = theme.image8;
					} else if (iconType == 78) {
						iconImage = theme.image9;
					} else if (iconType == 79) {
						iconImage = theme.image10;
					} else if (iconType == 80) {
						iconImage = theme.image11;
					} else if (iconType == 81) {
						iconImage = theme.image12;
					}
					short leftBound;
					if (hasLayout) {
						leftBound = currentArgs[argIdx++];
					} else {
						leftBound = (short) (leftMargin + (contentWidth
								- rightMargin - leftMargin - iconImage
								.getWidth()) / 2);
						currentArgs[argIdx++] = leftBound;
					}
					gfx.drawImage(iconImage, leftBound, lineY, Graphics.TOP | Graphics.LEFT);
					continue;
				}
				if (opcode == 0x73) {
					int lineHeight = gfx.getFont().getHeight();
					// A 2 px gap, a 1 px line inset by ruleInset on both sides, then a line height
					// plus 2 px below.
					lineY += 2;
					int previousColor = gfx.getColor();
					gfx.setColor(theme.ruleColor);
					gfx.fillRect(leftMargin + theme.ruleInset,
							lineY,
							contentWidth - theme.ruleInset * 2 - leftMargin
									- rightMargin, 1);
					gfx.setColor(previousColor);
					lineY += lineHeight + 2;
					lineX = leftMargin;
					continue;
				}
				// No-break flag for this method's wrapping; it is also cleared at the end of each
				// text or link run.
				if (opcode == 0x75) {
					noBreak = true;
					continue;
				}
				if (opcode == 0x76) {
					noBreak = false;
					continue;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// An array overflow ends this page's run early; an item count past itemBuffer is cut
			// to length - 1.
			if (itemCount >= itemBuffer.length) {
				itemCount = (short) (itemBuffer.length - 1);
			}
		}
		// Only the first layout publishes the items and marks the page laid out; replays leave
		// both unchanged.
		if (!hasLayout) {
			items[pageIdx] = new LayoutItem[itemCount];
			System.arraycopy(itemBuffer, 0, items[pageIdx], 0, itemCount);
			pageLaidOut[pageIdx] = true;
		}
	}

	/**
	 * Builds one event for the item and passes it to every link listener, in the order they were
	 * added.
	 */
	protected final void fireItemEvent(LayoutItem item) {
		LinkEvent event = new LinkEvent(this, item);
		int listenerCount = 0;
		while (listenerCount < linkListeners.size()) {
			Listener listener = (Listener) linkListeners.elementAt(listenerCount);
			listener.onEvent(event);
			++listenerCount;
		}
	}

	/**
	 * Reports the scroll position, view height and total height to each paint listener.
	 */
	private final void notifyPaintListeners() {
		ShowEvent event = new ShowEvent(scrollOffset * -1, viewHeight,
				totalHeight);
		int idx = 0;
		while (idx < paintListeners.size()) {
			ScreenListener listener = (ScreenListener) paintListeners
					.elementAt(idx);
			listener.onShow(event);
			++idx;
		}
	}

	/**
	 * UP and DOWN move the selection between items, scrolling when the next item is not near the
	 * view; FIRE reports the selected item. When there is no further item, the view scrolls by one
	 * scrollStep.
	 */
	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == UP) {
			LayoutItem current = findPrevItem();
			if (current != null) {
				int pageTop = 0;
				short pageIdx = 0;
				while (pageIdx < current.page) {
					pageTop += pageHeights[pageIdx];
					++pageIdx;
				}
				// Move back to the first chunk of that link. It is selected if its top is in view,
				// preselected with a one-line scroll if it is within a scrollStep above, otherwise
				// the view just scrolls.
				int itemIdx = current.index - 1;
				while (itemIdx >= -1) {
					if ((itemIdx < 0) || (!current.isText)
							|| (!current.name
									.equals(items[current.page][itemIdx].name))) {
						current = items[current.page][itemIdx + 1];
						break;
					}
					--itemIdx;
				}
				if (current.top + pageTop + scrollOffset >= 0) {
					selectItem(current, false, null, false);
				} else if (current.top + pageTop + scrollOffset
						+ theme.scrollStep >= 0) {
					selectedItem = current;
					pageUp();
				} else {
					pageUp();
				}
			} else {
				pageUp();
			}
		}
		if (action == DOWN) {
			LayoutItem current = findNextItem();
			if (current != null) {
				int pageTop = 0;
				short pageIdx = 0;
				while (pageIdx < current.page) {
					pageTop += pageHeights[pageIdx];
					++pageIdx;
				}
				// Going down, an item whose top is above the middle of the view is selected at
				// once; one within a scrollStep below the middle becomes the selection and the
				// view scrolls one step. With a 200 px view, scrollStep 60 and an item at screen y
				// 150, 150 - 60 = 90 < 100, so it is preselected and ends up at 90. Items further
				// down are selected only when the whole document fits in the view.
				if (current.top + pageTop + scrollOffset < viewHeight / 2) {
					selectItem(current, false, null, false);
				} else if (current.top + pageTop + scrollOffset
						- theme.scrollStep < viewHeight / 2) {
					selectedItem = current;
					pageDown();
				} else {
					if (scrollOffset + totalHeight <= viewHeight) {
						selectItem(current, false, null, false);
					}
					pageDown();
				}
			} else {
				pageDown();
			}
		}
		if ((action == FIRE) && (selectedItem != null)) {
			fireItemEvent(selectedItem);
		}
	}

	/**
	 * A held key repeats the same action.
	 */
	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	/**
	 * A size change drops the buffer and zeroes the sizes so the next paint recomputes them.
	 */
	protected void sizeChanged(int width, int height) {
		super.sizeChanged(width, height);
		bufferImage = null;
		contentWidth = 0;
		viewHeight = 0;
		clipLimit = 0;
		repaint();
		serviceRepaints();
	}
}
