/*
 * Checked exception thrown by CfgLoaderBase when a parameter's text fails numeric parsing.
 */
package com.lordetor.util.miscellaneous.cfg;

public class ParamValueInvalidException extends Exception
{
	private static final long serialVersionUID = 7543866056950376384L;

	public ParamValueInvalidException (String msg)
	{
		super (msg);
	}
}
