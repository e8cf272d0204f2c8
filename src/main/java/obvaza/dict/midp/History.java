/*
 * All history state is static and shared: one 32-slot array and a cursor into it. Whenever push,
 * replace, goBack or goForward act, they first notify change listeners. They then move the cursor
 * or overwrite a slot, and finally notify state listeners with the new current entry. Pushing a
 * new entry clears every forward entry above it.
 */
package obvaza.dict.midp;

import java.util.Vector;

/**
 * History of visited objects, kept as a stack of at most 32 entries. Notifies
 * change listeners before and state listeners after each change.
 */
public class History {
	/**
	 * Slots above cursor hold forward entries; a null slot ends the forward run, and canGoForward
	 * relies on that.
	 */
	private static Object[] stack = new Object[32];

	/**
	 * Index of the current entry, -1 while the history is empty, and kept within -1 to 31.
	 */
	private static int cursor = -1;

	private static Vector stateListeners = new Vector(2);

	private static Vector changeListeners = new Vector(2);

	public static void push(final Object o) {
		if (o == null) {
			return;
		}

		// Change listeners run before any slot or cursor changes, even when this push only
		// overwrites the top entry.
		notifyChangeListeners();
		if (cursor > -1) {
			Object top = stack[cursor];
			if (top instanceof ListenerBase) {
				// A marker entry on top is replaced; if the previous entry
				// equals this one, the marker is dropped first.
				if (cursor > 0 && (stack[cursor - 1].equals(o))) {
					stack[cursor] = null;
					cursor--;
				}
				// Example: with [A, B, M], where M is a ListenerBase at cursor 2, pushing B drops
				// M and leaves [A, B] at cursor 1. Pushing C instead gives [A, B, C].
				stack[cursor] = o;
				notifyStateListeners();
				return;
			} else if (top.equals(o)) {
				// dont add multiple versions of the same object to the stack.
				stack[cursor] = o;
				notifyStateListeners();
				return;
			}
		}

		cursor++;

		// When full, the oldest entry is dropped: slots 1..31 shift down to 0..30 and the new
		// entry goes into slot 31.
		if (cursor >= 32) {
			// Rollover:
			cursor = 31;
			Object[] newStack = new Object[32];
			for (int i = 1; i < 32; i++) {
				newStack[i - 1] = stack[i];
			}
			stack = newStack;
		}

		stack[cursor] = o;

		// Clear the forward entries after the new one.
		if (cursor < 31 && stack[cursor + 1] != null) {
			for (int i = cursor + 1; i < 32; i++) {
				stack[i] = null;
			}
		}
		notifyStateListeners();
	}

	public static void replace(final Object o) {
		if (o == null) {
			return;
		}

		if (cursor > -1) {
			notifyChangeListeners();
			stack[cursor] = o;
			notifyStateListeners();
		} else {
			push(o);
		}
	}

	public static boolean canGoForward() {
		if (cursor < 31 && stack[cursor + 1] != null)
			return true;
		else
			return false;
	}

	public static boolean canGoBack() {
		if (cursor > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static Object peekBack() {
		if (canGoBack()) {
			return stack[cursor - 1];
		} else {
			return null;
		}
	}

	public static Object goBack() {
		if (canGoBack()) {
			notifyChangeListeners();
			// A ListenerBase entry is cleared when it is left backward, so goForward cannot reach
			// it again.
			if (stack[cursor] instanceof ListenerBase) {
				stack[cursor] = null;
			}
			cursor--;
			notifyStateListeners();
			return stack[cursor];
		} else {
			return null;
		}
	}

	public static Object goForward() {
		if (canGoForward()) {
			notifyChangeListeners();
			cursor++;
			notifyStateListeners();
			return stack[cursor];
		} else {
			return null;
		}
	}

	public static Object current() {
		if (cursor > -1) {
			return stack[cursor];
		} else {
			return null;
		}
	}

	public final static void addStateListener(StateListener l) {
		stateListeners.addElement(l);

	}

	public final static void addChangeListener(HistoryChangeListener l) {
		changeListeners.addElement(l);
	}

	public final static void notifyStateListeners() {
		Object current = History.current();
		HistoryEvent e = new HistoryEvent(current);
		// Listeners are copied into an array first and each call is caught, so one failing
		// listener does not stop the rest.
		final StateListener[] res = new StateListener[stateListeners.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = (StateListener) stateListeners.elementAt(i);
		}

		for (int i = 0; i < res.length; i++) {
			try {
				res[i].onStateChanged(e);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public final static void notifyChangeListeners() {
		ChangeEvent e = new ChangeEvent();
		final HistoryChangeListener[] res = new HistoryChangeListener[changeListeners
				.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = (HistoryChangeListener) changeListeners.elementAt(i);
		}

		for (int i = 0; i < res.length; i++) {
			try {
				res[i].onChanged(e);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
