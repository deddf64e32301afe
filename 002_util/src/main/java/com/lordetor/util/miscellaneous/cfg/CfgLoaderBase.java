/*
 * Base for typed configuration classes. When the path does not exist, the constructor writes a
 * default file from getContent. Later, loadConfig parses the file with ConfigLoader and hands the
 * result to the subclass's loadParams. Inside loadParams, subclasses read values through the
 * lookup helpers. These chain from object name to the first matching object, to its first matching
 * parameter, to that parameter's text, and then optionally to a parsed int, long, double or
 * boolean. A lookup failure becomes one of three checked exceptions: a missing object, a missing
 * parameter, or a number that does not parse.
 */
package com.lordetor.util.miscellaneous.cfg;

import com.lordetor.util.miscellaneous.cfg.configloader.ConfigLoader;
import com.lordetor.util.miscellaneous.cfg.configloader.ConfigLoaderException;
import com.lordetor.util.miscellaneous.cfg.configloader.ConfigObject;
import com.lordetor.util.miscellaneous.cfg.configloader.ConfigParameter;
import com.lordetor.util.miscellaneous.cfg.configloader.IGenerateConfigFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class CfgLoaderBase implements IGenerateConfigFile
{
	/**
	 * Newline pieces for subclasses that compose default file text in getContent; line2 holds two
	 * newlines, which gives a blank line between entries.
	 */
	protected static String line1 = "\n";
	protected static String line2 = line1 + line1;

	/**
	 * Set once here and reread by every loadConfig call, so changes to the file between calls are
	 * picked up.
	 */
	protected String m_cfgFilePath = "";

	public CfgLoaderBase (String cfgFilePath)
	{
		m_cfgFilePath = cfgFilePath;

		File f = new File (cfgFilePath);
		// Only a missing file is generated; an existing file is left untouched, even when it is
		// empty.
		if (!f.exists ())
		{
			try
			{
				FileWriter fw = new FileWriter (new File (cfgFilePath));
				try
				{
					// getContent runs inside the base constructor, before subclass field
					// initializers and constructor bodies have run, so an override must build its
					// text without relying on subclass instance fields.
					fw.write (getContent ());
					fw.flush ();
				}
				finally
				{
					fw.close ();
				}
			}
			catch (IOException ex)
			{
				// The IOException becomes an unchecked IllegalArgumentException carrying the path
				// and the cause's message, so subclass constructors need not declare it.
				throw new IllegalArgumentException ("Error while creating config file " + cfgFilePath + " (" + ex.getMessage () + ")");
			}
		}
	}

	/**
	 * Default file text, written only when the path is absent; it must follow ConfigLoader syntax
	 * or the first loadConfig call fails.
	 */
	public abstract String getContent ();

	/**
	 * Hook called by loadConfig after parsing; implementations pull values through the helpers
	 * below and let their exceptions propagate to the caller.
	 */
	protected abstract void loadParams (ConfigLoader cfgLoader) throws ObjectNotFoundException, ParamNotFoundException, ParamValueInvalidException;

	/**
	 * Synchronized on this instance, so concurrent reloads run one after another; each call builds
	 * a fresh ConfigLoader, so nothing from a previous load carries over.
	 */
	public synchronized ConfigLoader loadConfig () throws IOException, ConfigLoaderException, ObjectNotFoundException, ParamNotFoundException, ParamValueInvalidException
	{
		ConfigLoader cfgLoader = new ConfigLoader ();
		cfgLoader.loadFile (m_cfgFilePath);

		loadParams (cfgLoader);

		return cfgLoader;
	}

	/**
	 * findObject returns objects in file order, so when a name appears twice, index 0 is the one
	 * written first.
	 */
	protected ConfigObject [] findCfgObjs (ConfigLoader cfgLoader, String sObjName) throws ObjectNotFoundException
	{
		ConfigObject [] cfgObj = cfgLoader.findObject (sObjName);
		if (cfgObj.length == 0)
			throw new ObjectNotFoundException ("Could not found Config_Object: " + sObjName);
		else
			return cfgObj;
	}

	protected ConfigObject findCfgObj0 (ConfigLoader cfgLoader, String sObjName) throws ObjectNotFoundException
	{
		return findCfgObjs (cfgLoader, sObjName)[0];
	}

	/**
	 * Same pattern one level down: an empty result becomes an exception, and with duplicate keys
	 * index 0 is the key that came first on the line.
	 */
	protected ConfigParameter [] findCfgParams (ConfigObject cfgObj, String sParamName) throws ParamNotFoundException
	{
		ConfigParameter [] cfgParams = cfgObj.findParameter (sParamName);
		if (cfgParams.length == 0)
			throw new ParamNotFoundException ("Could not found Config_Param: " + sParamName);
		else
			return cfgParams;
	}

	protected ConfigParameter findCfgParam0 (ConfigObject cfgObj, String sParamName) throws ParamNotFoundException
	{
		return findCfgParams (cfgObj, sParamName)[0];
	}

	/**
	 * The text is returned raw: unquoted values carry no surrounding blanks, while quoted values
	 * keep everything between the quotes.
	 */
	protected String getParamValue0 (ConfigObject cfgObj, String sParamName) throws ParamNotFoundException
	{
		ConfigParameter cfgParam0 = findCfgParam0 (cfgObj, sParamName);
		return cfgParam0.getValue ();
	}

	protected String getParamValue0 (ConfigLoader cfgLoader, String sObjName, String sParamName) throws ObjectNotFoundException, ParamNotFoundException
	{
		ConfigObject cfgObj0 = findCfgObj0 (cfgLoader, sObjName);
		return getParamValue0 (cfgObj0, sParamName);
	}

	// Self Definded Methods

	protected String getString0 (ConfigLoader cfgLoader, String sObjName, String sParamName) throws ObjectNotFoundException,
	                                                                                         ParamNotFoundException
	{
		return getParamValue0 (cfgLoader, sObjName, sParamName);
	}

	protected String getString0 (ConfigObject cfgObj, String sParamName) throws ParamNotFoundException
	{
		return getParamValue0 (cfgObj, sParamName);
	}

	protected int getInt0 (ConfigLoader cfgLoader, String sObjName, String sParamName) throws ObjectNotFoundException,
	                                                                                  ParamNotFoundException,
	                                                                                  ParamValueInvalidException
	{
		String sVal = getParamValue0 (cfgLoader, sObjName, sParamName);
		int res = 0;
		try
		{
			// parseInt does no trimming, so a quoted value such as " 42" fails while an unquoted
			// 42 parses; the new exception carries only the parse message, not the parameter name.
			res = Integer.parseInt (sVal);
		}
		catch (NumberFormatException ex)
		{
			throw new ParamValueInvalidException (ex.getMessage ());
		}
		return res;
	}

	protected int getInt0 (ConfigObject cfgObj, String sParamName) throws ParamNotFoundException, ParamValueInvalidException
	{
		String sVal = getParamValue0 (cfgObj, sParamName);
		int res = 0;
		try
		{
			res = Integer.parseInt (sVal);
		}
		catch (NumberFormatException ex)
		{
			throw new ParamValueInvalidException (ex.getMessage ());
		}
		return res;
	}

	protected long getLong0 (ConfigLoader cfgLoader, String sObjName, String sParamName) throws ObjectNotFoundException,
	                                                                                    ParamNotFoundException,
	                                                                                    ParamValueInvalidException
	{
		String sVal = getParamValue0 (cfgLoader, sObjName, sParamName);
		long res = 0;
		try
		{
			// The long variants accept the full 64-bit range, so a value such as 3000000000, which
			// is beyond int, must be read here.
			res = Long.parseLong (sVal);
		}
		catch (NumberFormatException ex)
		{
			throw new ParamValueInvalidException (ex.getMessage ());
		}
		return res;
	}

	protected long getLong0 (ConfigObject cfgObj, String sParamName) throws ParamNotFoundException, ParamValueInvalidException
	{
		String sVal = getParamValue0 (cfgObj, sParamName);
		long res = 0;
		try
		{
			res = Long.parseLong (sVal);
		}
		catch (NumberFormatException ex)
		{
			throw new ParamValueInvalidException (ex.getMessage ());
		}
		return res;
	}

	protected double getDouble0 (ConfigLoader cfgLoader, String sObjName, String sParamName) throws ObjectNotFoundException,
	                                                                                        ParamNotFoundException,
	                                                                                        ParamValueInvalidException
	{
		String sVal = getParamValue0 (cfgLoader, sObjName, sParamName);
		double res = 0;
		try
		{
			// Unlike parseInt, parseDouble ignores surrounding whitespace and also accepts forms
			// such as 1e3, NaN or Infinity.
			res = Double.parseDouble (sVal);
		}
		catch (NumberFormatException ex)
		{
			throw new ParamValueInvalidException (ex.getMessage ());
		}
		return res;
	}

	protected double getDouble0 (ConfigObject cfgObj, String sParamName) throws ParamNotFoundException, ParamValueInvalidException
	{
		String sVal = getParamValue0 (cfgObj, sParamName);
		double res = 0;
		try
		{
			res = Double.parseDouble (sVal);
		}
		catch (NumberFormatException ex)
		{
			throw new ParamValueInvalidException (ex.getMessage ());
		}
		return res;
	}

	protected boolean getBoolean0 (ConfigObject cfgObj, String sParamName) throws ParamNotFoundException, ParamValueInvalidException
	{
		String sVal = getParamValue0 (cfgObj, sParamName);
		// Only "true" in any letter case gives true; any other text, including "yes" or "1",
		// yields false rather than a ParamValueInvalidException.
		return Boolean.valueOf (sVal).booleanValue ();
	}
}
