/*
 * Checked exception thrown by CfgLoaderBase lookups when an object lacks the requested parameter
 * key.
 */
package com.lordetor.util.miscellaneous.cfg;

public class ParamNotFoundException extends Exception
{
	private static final long serialVersionUID = -51348394350663527L;

	public ParamNotFoundException (String msg)
	{
		super (msg);
	}
}
