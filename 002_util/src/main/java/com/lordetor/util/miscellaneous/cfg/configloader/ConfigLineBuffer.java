/*
 * Fixed working buffer holding one logical config line in the window from fpos to lpos, which the
 * parsers consume from the front. readLines fills it from a byte stream, dropping carriage returns
 * and joining a physical line to the next when its last character before the newline is an
 * underscore. Each input byte becomes one char. Trimming, searching and truncate then narrow the
 * window, and getString extracts pieces; positions given to getChar and returned by findChar are
 * relative to fpos.
 */
package com.lordetor.util.miscellaneous.cfg.configloader;

import java.io.BufferedInputStream;
import java.io.IOException;

class ConfigLineBuffer
{
	/**
	 * A logical line longer than this makes reading throw ConfigLoaderException.
	 */
	private static final int MAX_CHARS = 1 * 1024 * 1024;

	private char [] chars = new char [MAX_CHARS];
	/**
	 * fpos marks the start of the unconsumed text and lpos the position just past its end.
	 */
	private int fpos = 0;
	private int lpos = 0;

	protected ConfigLineBuffer ()
	{
	}

	protected int getLength ()
	{
		return (lpos - fpos);
	}

	/**
	 * Follows the same reading rules as readLines but reports only whether a line was read, not
	 * how many physical lines it spanned.
	 */
	protected boolean getLine (BufferedInputStream buf) throws IOException, ConfigLoaderException
	{
		fpos = 0;
		lpos = 0;
		int ch = 0;

		for (;;)
		{
			ch = buf.read ();
			if (-1 == ch)
				break;

			else if (0x0D == ch)
				; /* ignored */

			else if (0x0A == ch)
			{
				// A trailing underscore continues the line: the underscore is removed and reading
				// goes on, so "a_" followed by "b" yields "ab"; the non-empty check keeps
				// chars[lpos - 1] in range.
				if (lpos != fpos)
					if ('_' == chars[lpos - 1])
					{
						lpos--;
						continue;
					}
				break;
			}
			else if (lpos < MAX_CHARS)
				chars[lpos++] = (char)ch;
			else
				throw new ConfigLoaderException ();
		}

		if (-1 != ch)
			return true;

		if (lpos != fpos)
			return true;

		return false;
	}

	/**
	 * Returns the number of physical lines consumed, or 0 at end of input with nothing buffered;
	 * for input "a_\nb\n" the buffer becomes "ab" and the result is 2, which loadFile adds to its
	 * line counter.
	 */
	protected int readLines (BufferedInputStream buf) throws IOException, ConfigLoaderException
	{
		fpos = 0;
		lpos = 0;
		int ch = 0;
		int line = 0;

		for (;;)
		{
			ch = buf.read ();

			if (-1 == ch)
				break;

			else if (0x0D == ch)
				; /* ignored */

			else if (0x0A == ch)
			{
				if (lpos != fpos)
					if ('_' == chars[lpos - 1])
					{
						lpos--;
						line++;
						continue;
					}
				break;
			}
			else if (lpos < MAX_CHARS)
				chars[lpos++] = (char)ch;
			else
				throw new ConfigLoaderException ();
		}

		// Counts the final physical line, whether it ended in a newline or at end of input; a bare
		// empty line therefore returns 1, not 0.
		line++;
		if (-1 != ch)
			return line;

		if (lpos != fpos)
			return line;

		return 0;
	}

	protected void trimLeft (String igns)
	{
		while (fpos < lpos)
			if ( -1 != igns.indexOf (chars[fpos]))
				fpos++;
			else
				break;
	}

	protected void trimRight (String igns)
	{
		while (lpos > fpos)
			if (-1 != igns.indexOf (chars[lpos - 1]))
				lpos--;
			else break;
	}

	protected char getChar (int ipos)
	{
		return chars[fpos + ipos];
	}

	protected int findChar (char ch)
	{
		int ipos = fpos;
		for (/* nothing to do */; ipos < lpos; ipos++)
			if (ch == chars[ipos])
				break;
		return (ipos == lpos ? -1 : (ipos - fpos));
	}

	protected int findChar (String s)
	{
		int ipos = fpos;
		for (/* nothing to do */; ipos < lpos; ipos++)
			if (-1 != s.indexOf (chars[ipos]))
				break;
		return (ipos == lpos ? -1 : (ipos - fpos));
	}

	/**
	 * Clamped so that advancing past the end, as getParameterValue does at end of line, leaves an
	 * empty window rather than an inverted one.
	 */
	protected void truncate (int iChars)
	{
		fpos += iChars;
		if (fpos > lpos)
			fpos = lpos;
	}

	protected String getString ()
	{
		return new String (chars, fpos, lpos - fpos);
	}

	/**
	 * Takes at most iChars chars from the front, then drops trailing igns chars; "key  =" with
	 * iChars 5 and blank igns gives "key".
	 */
	protected String getString (int iChars, String igns)
	{
		if (lpos - fpos < iChars)
			iChars = lpos - fpos;

		while (0 < iChars)

			if (-1 != igns.indexOf (chars[fpos + iChars - 1]))
				iChars--;

			else break;

		return new String (chars, fpos, iChars);
	}

	/**
	 * Copies up to MAX_CHARS - 1 chars and makes them the whole window; no stream rules apply, so
	 * underscores and newlines stay as they are.
	 */
	public void setString (String string)
	{
		int nLengthToCopy = (string.length () < MAX_CHARS ? string.length () : MAX_CHARS-1);
		string.getChars(0, nLengthToCopy, chars, 0);
		fpos = 0;
		lpos = nLengthToCopy;
	}
}
