/*
 * Converts a valid number to the international form starting with 258. Only numbers that carry
 * that prefix, bare or after + or 00, count as its own.
 */
package com.lordetor.util.misc;

import com.lordetor.util.exception.UtilException;

class International extends Plan {
	public boolean isPhoneNumber(String phonenumber) {
		if (super.isPhoneNumber(phonenumber)) {
			return phonenumber.startsWith("+258") || phonenumber.startsWith("258") || phonenumber.startsWith("00258");
		}
		return false;
	}
	public String format(String number) throws UtilException{
		if (!super.isPhoneNumber(number))
			throw new UtilException("Not a phone number");
		if (number.startsWith("+258")){
			// Drops the plus sign, so "+258861234567" becomes "258861234567". The 00 branch below
			// removes two characters the same way.
			return number.substring(1, number.length());
		}else{
			if (number.startsWith("00258"))
				return number.substring(2, number.length());
			else{
				if (number.startsWith("258")){
					return number;
				}else{
					// A bare local number such as "861234567" gains the prefix and becomes
					// "258861234567".
					return "258" + number;
				}
			}
		}
	}
}
