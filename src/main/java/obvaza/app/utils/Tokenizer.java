/*
 * Splits a string into tokens on a set of delimiter characters, much like StringTokenizer.
 * hasMoreTokens stores the next token's start in cachedEnd so that nextToken can reuse it.
 * nextTokenWithDelims swaps the delimiter set and sets hasPeeked, which forces a fresh skip under
 * the new set.
 */
package obvaza.app.utils;

import java.util.NoSuchElementException;

public class Tokenizer
{
	private int position = 0;
	private int cachedEnd = -1;
	private int length;
	/**
	 * This is the highest char in delimiters, so any character above it is known to be a
	 * non-delimiter without calling indexOf.
	 */
	private char maxDelimChar;
	private String input;
	private String delimiters;
	private boolean returnDelims;
	private boolean hasPeeked = false;

	private void computeMaxDelim()
	{
		if (this.delimiters == null)
		{
			this.maxDelimChar = '\0';
			return;
		}

		char maxChar = '\0';

		for (int i = 0; i < this.delimiters.length(); i++)
		{
			final char c = this.delimiters.charAt(i);

			if (maxChar < c)
			{
				maxChar = c;
			}
		}

		this.maxDelimChar = maxChar;
	}

	/**
	 * input must not be null, because its length is read at once. A null delimiter set only fails
	 * later, in skipDelimiters.
	 */
	public Tokenizer(final String input, final String delimiters, final boolean returnDelims)
	{
		this.input = input;
		this.length = this.input.length();
		this.delimiters = delimiters;
		this.returnDelims = returnDelims;
		this.computeMaxDelim();
	}

	public Tokenizer(final String input, final String delimiters)
	{
		this(input, delimiters, false);
	}

	public Tokenizer(final String input)
	{
		this(input, " \t\n\r\f", false);
	}

	private int skipDelimiters(int startPos)
	{
		if (this.delimiters == null)
		{
			throw new NullPointerException();
		}

		int position = startPos;

		// When delimiters are returned as tokens, nothing is skipped, so a delimiter starts the
		// next token.
		while (!this.returnDelims && position < this.length)
		{
			final char c = this.input.charAt(position);

			if (c <= this.maxDelimChar && this.delimiters.indexOf(c) >= 0)
			{
				++position;
			}
			else
			{
				break;
			}
		}

		return position;
	}

	private int scanToken(int startPosition)
	{
		int position = startPosition;

		while (position < this.length)
		{
			final char c = this.input.charAt(position);

			if (c <= this.maxDelimChar && this.delimiters.indexOf(c) >= 0)
			{
				break;
			}

			++position;
		}

		// A zero-length scan means the token starts at a delimiter, and with returnDelims that one
		// delimiter becomes the token. For example, "a,b" with "," yields "a", "," and "b".
		if (this.returnDelims && startPosition == position)
		{
			final char c = this.input.charAt(position);

			if (c <= this.maxDelimChar && this.delimiters.indexOf(c) >= 0)
			{
				++position;
			}
		}

		return position;
	}

	public boolean hasMoreTokens()
	{
		this.cachedEnd = this.skipDelimiters(this.position);
		return this.cachedEnd < this.length;
	}

	public String nextToken()
	{
		// The cached start is reused only if it exists and the delimiters have not changed since.
		this.position = ((this.cachedEnd < 0 || this.hasPeeked) ? this.skipDelimiters(this.position) : this.cachedEnd);
		this.hasPeeked = false;
		this.cachedEnd = -1;

		if (this.position >= this.length)
		{
			throw new NoSuchElementException();
		}

		int position = this.position;
		this.position = this.scanToken(this.position);
		return this.input.substring(position, this.position);
	}

	public String nextTokenWithDelims(final String delimiters)
	{
		this.delimiters = delimiters;
		this.hasPeeked = true;
		this.computeMaxDelim();
		return this.nextToken();
	}

	public boolean hasMoreElements()
	{
		return this.hasMoreTokens();
	}
}
