/*
 * Returns any input unchanged without validating it. isPhoneNumber falls back to the base pattern.
 */
package com.lordetor.util.misc;

import com.lordetor.util.exception.UtilException;

class Original extends Plan {
	public String format(String number) throws UtilException{
		return number;
	}
}
