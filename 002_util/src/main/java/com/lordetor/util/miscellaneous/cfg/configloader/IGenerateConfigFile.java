package com.lordetor.util.miscellaneous.cfg.configloader;

/**
 * Gives the default content of a config file, written when the file is missing.
 */
public interface IGenerateConfigFile
{
	/**
	 * The returned text is the whole default file, not a part of it.
	 */
	public String getContent ();
}
