/*
 * Checked exception thrown by CfgLoaderBase lookups when no config object has the requested name.
 */
package com.lordetor.util.miscellaneous.cfg;

public class ObjectNotFoundException extends Exception
{
	private static final long serialVersionUID = -4633449065319983720L;

	public ObjectNotFoundException (String msg)
	{
		super (msg);
	}
}
