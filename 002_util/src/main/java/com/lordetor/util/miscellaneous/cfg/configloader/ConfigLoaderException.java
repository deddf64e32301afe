/*
 * Parse failure carrying an optional file name and line number, where -1 means no line is known;
 * only the two-argument form sets a message.
 */
package com.lordetor.util.miscellaneous.cfg.configloader;

public class ConfigLoaderException extends Exception
{
	private static final long serialVersionUID = -5501808862673539055L;
	private String sFileName;
	private int iLine;

	public String getFileName ()
	{
		return sFileName;
	}

	public int getLine ()
	{
		return iLine;
	}

	public ConfigLoaderException ()
	{
		sFileName = null;
		iLine = -1;
	}

	/**
	 * loadFile(BufferedInputStream) uses this form to add the line number, and loadFile(String)
	 * then adds the file name.
	 */
	public ConfigLoaderException (int iLine)
	{
		sFileName = null;
		this.iLine = iLine;
	}

	public ConfigLoaderException (String sFileName, int iLine)
	{
		super ("Bad line or line too long -- " + sFileName + "(line " + iLine + ")");
		this.sFileName = sFileName;
		this.iLine = iLine;
	}
}
