/*
 * Key/value pair produced by ConfigLoader; its setters are protected, so only package or subclass
 * code can change it.
 */
package com.lordetor.util.miscellaneous.cfg.configloader;

public class ConfigParameter
{
	private String sKey;
	private String sValue;

	protected void setKey (String sKey)
	{
		this.sKey = sKey;
	}

	public String getKey ()
	{
		return sKey;
	}

	protected void setValue (String sValue)
	{
		this.sValue = sValue;
	}

	public String getValue ()
	{
		return sValue;
	}

	protected ConfigParameter (String sKey, String sValue)
	{
		setKey (sKey);
		setValue (sValue);
	}
}
