/*
 * Named group of key/value parameters kept in a singly linked list with the newest at the head.
 * findParameter counts the matches, then fills an array of that size from its end, so results come
 * back in insertion order. For example, keys added as p=1, q=2, p=3 give findParameter("p") the
 * values [1, 3]. An unknown key yields an empty array, and matching is exact and case-sensitive.
 */
package com.lordetor.util.miscellaneous.cfg.configloader;

public class ConfigObject
{
	private String sName;

	protected void setName (String sName)
	{
		this.sName = sName;
	}

	public String getName ()
	{
		return sName;
	}

	private class ConfigObjectNode
	{
		private ConfigParameter cfgParam;

		protected void setConfigParameter (ConfigParameter cfgParam)
		{
			this.cfgParam = cfgParam;
		}

		protected ConfigParameter getConfigParameter ()
		{
			return cfgParam;
		}

		private ConfigObjectNode next = null;

		protected void setNext (ConfigObjectNode next)
		{
			this.next = next;
		}

		protected ConfigObjectNode getNext ()
		{
			return next;
		}

		protected ConfigObjectNode (ConfigParameter cfgParam)
		{
			setConfigParameter (cfgParam);
		}
	}

	private ConfigObjectNode root = null;

	protected ConfigObject (String sName)
	{
		setName (sName);
	}

	protected void insertParameter (ConfigParameter cfgParam)
	{
		ConfigObjectNode node = new ConfigObjectNode (cfgParam);
		node.setNext (root);
		root = node;
	}

	protected int countParameters (String sKey)
	{
		int iCount = 0;
		for (ConfigObjectNode node = root; node != null; node = node.getNext ())
			if (sKey.compareTo (node.getConfigParameter ().getKey ()) == 0)
				iCount++;
		return iCount;
	}

	/**
	 * The length of cfgParams must equal countParameters for sKey; otherwise the index runs below
	 * zero or null entries are left at the front.
	 */
	protected ConfigParameter[] getSelectedNodes (String sKey, ConfigParameter[] cfgParams)
	{
		int i = cfgParams.length;

		for (ConfigObjectNode node = root; node != null; node = node.getNext ())
			if (sKey.compareTo (node.getConfigParameter ().getKey ()) == 0)
			{
				cfgParams[--i] = node.getConfigParameter ();
			}

		return cfgParams;
	}

	public ConfigParameter[] findParameter (String sKey)
	{
		return getSelectedNodes (sKey, new ConfigParameter[countParameters (sKey)]);
	}
}
