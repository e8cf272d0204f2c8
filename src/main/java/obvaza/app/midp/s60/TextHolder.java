/*
 * Wraps one string in a final field that is set once, at construction.
 */
package obvaza.app.midp.s60;

public class TextHolder
{
	public final String text;

	public TextHolder(final String s)
	{
		this.text = s;
	}
}
