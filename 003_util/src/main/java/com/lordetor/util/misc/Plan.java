/*
 * Base class for the formatting plans. isPhoneNumber matches the whole string against
 * msisdnPattern, which each subclass reuses before applying its own prefix rules. format(number,
 * defaultValue) turns a failing format into the given fallback.
 */
package com.lordetor.util.misc;

import com.lordetor.util.exception.UtilException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class Plan {
	/**
	 * Accepts 86 or 87 plus seven digits, optionally preceded by 258, +258 or 00258. "87123456"
	 * fails because it has only six trailing digits.
	 */
	protected final String msisdnPattern = "((\\+|00)?258)?(8[67])(\\d{7})";
	protected final String prefix = "258";
	
	public boolean isPhoneNumber(String msisdn){
		try{
			if (msisdn == null)
				return false;
			
			Pattern p = Pattern.compile(msisdnPattern);
			Matcher m = p.matcher(msisdn);
			
			// matches() requires the entire string to fit, so any trailing or leading extra
			// characters fail.
			if (m.matches()) {
				return true;
			}else{
				return false;
			}
		}catch (Exception e) {
			return false;
		}
	}
	public abstract String format(String number) throws UtilException;
	public String format(String number, String defaultValue) {
		try {
			return format(number);
		} catch (UtilException e) {
			// Any number that is not valid, null included, gives defaultValue.
			return defaultValue;
		}
	}
}
