/*
 * Manual check that loads a fixed file path and prints two parameters from each of two objects.
 * Each lookup indexes [0] directly, so a missing object or parameter ends the run with an
 * ArrayIndexOutOfBoundsException, and a missing file ends it with an IOException.
 */
package com.lordetor.util.miscellaneous.cfg.configloader;

import java.io.IOException;

public class Test
{
	public static void main (String[] args) throws ConfigLoaderException, IOException
	{
		ConfigLoader cfg_loader = new ConfigLoader ();
		cfg_loader.loadFile("c:/test.cfg");

		ConfigObject[] objs = cfg_loader.findObject("OBJECT1");
		ConfigParameter[] params = objs[0].findParameter("Param11");
		String value = params[0].getValue();
		System.out.println("OBJECT1.Param11.value="+value);
		params = objs[0].findParameter("Param12");
		value = params[0].getValue();
		System.out.println("OBJECT1.Param12.value="+value);

		objs = cfg_loader.findObject("OBJECT2");
		params = objs[0].findParameter("Param21");
		value = params[0].getValue();
		System.out.println("OBJECT2.Param21.value="+value);
		params = objs[0].findParameter("Param22");
		value = params[0].getValue();
		System.out.println("OBJECT2.Param22.value="+value);
	}
}
