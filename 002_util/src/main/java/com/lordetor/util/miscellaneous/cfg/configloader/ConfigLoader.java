/*
 * Parses config text into named objects, one per line in the form NAME: key=value key2="quoted
 * value", skipping blank lines and lines that start with #. loadFile reads a file logical line by
 * logical line through ConfigLineBuffer; getObject turns each line into a ConfigObject and
 * prepends it to a linked list. findObject returns every object with a given name, in the order
 * they were added. addConfigObject applies the same grammar to a single string. Objects parsed
 * before a failing line remain in the loader.
 */
package com.lordetor.util.miscellaneous.cfg.configloader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class ConfigLoader
{

	/**
	 * Blanks and tabs are allowed around names, keys, '=' and unquoted values.
	 */
	private static final String IGNS = " \t";

	private class ConfigLoaderNode
	{
		private ConfigObject cfgObject;

		protected void setConfigObject (ConfigObject cfgObject)
		{
			this.cfgObject = cfgObject;
		}

		protected ConfigObject getConfigObject ()
		{
			return cfgObject;
		}

		private ConfigLoaderNode next = null;

		protected void setNext (ConfigLoaderNode next)
		{
			this.next = next;
		}

		protected ConfigLoaderNode getNext ()
		{
			return next;
		}

		protected ConfigLoaderNode (ConfigObject cfgObject)
		{
			setConfigObject (cfgObject);
		}
	}

	private ConfigLoaderNode root = null;

	public ConfigLoader ()
	{
	}

	/**
	 * New objects go at the head, so the list runs newest first; getSelectedNodes reverses that
	 * order.
	 */
	protected void insertObject (ConfigObject cfgObject)
	{
		ConfigLoaderNode node = new ConfigLoaderNode (cfgObject);
		node.setNext (root);
		root = node;
	}

	protected int countObjects (String sName)
	{
		int iCount = 0;
		for (ConfigLoaderNode node = root; node != null; node = node.getNext ())
			if (sName.compareTo (node.getConfigObject ().getName ()) == 0)
				iCount++;
		return iCount;
	}

	/**
	 * Fills the array from its end while walking newest to oldest, so index 0 receives the
	 * earliest object; adding A1, B, A2 gives the list A2, B, A1 and the result [A1, A2]. The
	 * array length must equal countObjects for the same name.
	 */
	protected ConfigObject[] getSelectedNodes (String sName, ConfigObject[] cfgObjects)
	{
		int i = cfgObjects.length;

		for (ConfigLoaderNode node = root; node != null; node = node.getNext ())
			if (sName.compareTo (node.getConfigObject ().getName ()) == 0)
			{
				cfgObjects[--i] = node.getConfigObject ();
			}

		return cfgObjects;
	}

	/**
	 * An unknown name yields an empty array, not null.
	 */
	public ConfigObject[] findObject (String sName)
	{
		return getSelectedNodes (sName, new ConfigObject[countObjects (sName)]);
	}

	/**
	 * The key is the text before the first blank or '='; after skipping blanks the next char must
	 * be '=', so "port 8080" fails. On success the window starts at the value.
	 */
	protected String getParameterKey (ConfigLineBuffer line) throws ConfigLoaderException
	{
		int iChars = line.findChar (IGNS + "=");
		if (-1 == iChars) throw new ConfigLoaderException ();

		String sKey = line.getString (iChars, IGNS);

		line.truncate (iChars);
		line.trimLeft (IGNS);

		if ('=' != line.getChar (0)) throw new ConfigLoaderException ();

		line.truncate (1);
		line.trimLeft (IGNS);

		return sKey;
	}

	/**
	 * Entered with the window on the opening quote; the value is everything up to the next quote,
	 * spaces included with no escape handling, so a value cannot contain a quote. A missing
	 * closing quote throws.
	 */
	protected String getParameterValueQ (ConfigLineBuffer line) throws ConfigLoaderException
	{
		line.truncate (1);

		int iChars = line.findChar ('"');
		if (-1 == iChars) throw new ConfigLoaderException ();

		String sValue = line.getString (iChars, "");

		line.truncate (iChars + 1);
		line.trimLeft (IGNS);

		return sValue;
	}

	/**
	 * An unquoted value runs to the next blank or to the end of the line; "key=" at the end of the
	 * line gives an empty string.
	 */
	private String getParameterValue (ConfigLineBuffer line)
	{
		int iChars = line.findChar (IGNS);
		if (-1 == iChars) iChars = line.getLength (); /* occurance of no ign chars is allowed */

		String sValue = line.getString (iChars, IGNS); /* occurance of ign chars only is allowed */

		line.truncate (iChars+1); /* always truncate one char (even at EOL) */
		line.trimLeft (IGNS);

		return sValue;
	}

	/**
	 * Reads key=value pairs until the window is empty; duplicate keys are all stored.
	 */
	protected void getParameters (ConfigObject cfgObject, ConfigLineBuffer line) throws ConfigLoaderException
	{
		while (line.getLength () != 0)
		{
			String sKey = getParameterKey (line);
			String sValue;

			if (line.getLength () != 0 && '"' == line.getChar (0))
				sValue = getParameterValueQ (line);
			else
				sValue = getParameterValue (line);
			cfgObject.insertParameter (new ConfigParameter (sKey, sValue));
		}
	}

	/**
	 * The name is the text before the first blank or ':', and that first such char must be ':', so
	 * "NAME:" is accepted while "NAME :" throws.
	 */
	protected ConfigObject newObject (ConfigLineBuffer line) throws ConfigLoaderException
	{
		int iChars = line.findChar (IGNS + ":");
		if (-1 == iChars) throw new ConfigLoaderException ();

		if (':' != line.getChar (iChars)) throw new ConfigLoaderException ();

		ConfigObject cfgObject = new ConfigObject (line.getString (iChars, IGNS));

		line.truncate (iChars+1);
		line.trimLeft (IGNS);

		return cfgObject;
	}

	/**
	 * The object is added only after all of its parameters parse, so a malformed line adds
	 * nothing.
	 */
	protected void getObject (ConfigLineBuffer line) throws ConfigLoaderException
	{
		ConfigObject cfgObject = newObject (line);
		getParameters (cfgObject, line);
		insertObject (cfgObject);
	}

	protected void loadFile (BufferedInputStream buf) throws IOException, ConfigLoaderException
	{
		// iLine holds the first physical line of the logical line being parsed, so an error in a
		// continued line reports where that line starts.
		int iLine = 1;
		ConfigLineBuffer line = new ConfigLineBuffer ();
		try
		{
			for (int i = line.readLines(buf);
					0 != i;
					i = line.readLines(buf))
			{
				line.trimLeft (IGNS);
				line.trimRight (IGNS + "\r");

				if (line.getLength () != 0)
					if ('#' != line.getChar (0))
						getObject (line);
				iLine += i;
			}
		}
		catch (ConfigLoaderException e)
		{
			throw new ConfigLoaderException (iLine);
		}
	}

	/**
	 * Adds the file name to any parse failure; the stream is closed in finally on every path.
	 */
	public void loadFile (String sFileName) throws IOException, ConfigLoaderException
	{
		BufferedInputStream buf = new BufferedInputStream (new FileInputStream (sFileName));
		try
		{
			loadFile (buf);
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (ConfigLoaderException e)
		{
			throw new ConfigLoaderException (sFileName, e.getLine ());
		}
		finally
		{
			buf.close ();
		}
	}
	
    /**
     * Parses one line from a string, with no underscore joining. Returns false for null, empty or
     * malformed text, and true for a parsed line, a blank-only line or a # comment.
     */
    public boolean addConfigObject (String paramLine)
    {
        boolean bResult = true;
        if (paramLine == null) return false;
        if (paramLine.length() == 0) return false;
        ConfigLineBuffer line = new ConfigLineBuffer();
        line.setString(paramLine);
        line.trimLeft(IGNS);
        if (line.getLength() != 0)
            if ('#' != line.getChar(0))
				try {
					getObject(line);
				} catch (ConfigLoaderException e) {
					bResult = false;
				}
        return bResult;
    }

    /**
     * The result of addConfigObject is discarded, so a malformed line simply leaves the loader
     * without that object.
     */
    public ConfigLoader (String paramLine)
    {
        addConfigObject(paramLine);
    }
}
