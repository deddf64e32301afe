/*
 * Gathers every msisdn value from all trace-list objects of a ConfigLoader into one sorted array
 * and answers membership queries by binary search. The constructor counts the matches, copies the
 * values in file order, then sorts them, and isInTraceList depends on that order.
 */
package com.lordetor.util.miscellaneous.cfg.configloader;

public class ConfigTraceList
{
	public static final String TRACE_LIST = "trace-list";
	public static final String MSISDN     = "msisdn";

	private String [] list = null;

	/**
	 * Returns the internal array itself; reordering it breaks isInTraceList.
	 */
	public String [] getList () { return list; }

	private void sort ()
	{
		// Exchange sort into ascending compareTo order, with quadratic cost in the number of
		// entries.
		for (int i = 0; i < list.length - 1; ++i)
			for (int j = i + 1; j < list.length; ++j)
				if (list[i].compareTo (list[j]) > 0)
				{
					String s = list[i];
					list[i] = list[j];
					list[j] = s;
				}
	}

	public ConfigTraceList (ConfigLoader cfgLoader)
	{
		ConfigObject[] cfgObjects = cfgLoader.findObject (TRACE_LIST);

		int count = 0; int i;
		for (i = 0; i < cfgObjects.length; ++i)
			count += cfgObjects[i].findParameter (MSISDN).length;

		list = new String [count];

		int k = 0;
		for (i = 0; i < cfgObjects.length; ++i)
		{
			ConfigParameter[] cfgParams = cfgObjects[i].findParameter (MSISDN);
			for (int j = 0; j < cfgParams.length; ++j)
				list[k++] = cfgParams[j].getValue ();
		}
		sort ();
	}

	/**
	 * Searches list[f..l] inclusive, recursing into one half; looking for d in [a, c, e] checks c,
	 * then e, then stops because f equals m.
	 */
	private boolean binsearch (String msisdn, int f, int l)
	{
		int m = (f + l) / 2;
		int x = msisdn.compareTo (list[m]);

		if (x == 0) return true;

		if (x > 0)
			if (m < l) return binsearch (msisdn, m + 1, l);
			else return false;
		else
			if (f < m) return binsearch (msisdn, f, m - 1);
			else return false;
	}

	public boolean isInTraceList (String msisdn)
	{
		if (msisdn == null) return false;
		// Avoids reading list[0] when no msisdn entries exist.
		if (list.length == 0) return false;
		return binsearch (msisdn, 0, list.length - 1);
	}
}
