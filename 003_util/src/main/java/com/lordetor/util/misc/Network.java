/*
 * Strips the 258 prefix the same way as the national plan. It counts as a network number any valid
 * number that does not start with +, so the 00258 and 258 forms pass isPhoneNumber.
 */
package com.lordetor.util.misc;

import com.lordetor.util.exception.UtilException;

class Network extends Plan {
	@Override
	public boolean isPhoneNumber(String phonenumber) {
		if (super.isPhoneNumber(phonenumber)) {
			return !phonenumber.startsWith("+");
		}
		return false;
	}
	@Override
	public String format(String number) throws UtilException{
		// format checks only the base pattern, so a +258 number is still converted here even
		// though isPhoneNumber rejects it.
		if (!super.isPhoneNumber(number))
			throw new UtilException("Not a phone number:[" + number + "]");
		if (number.startsWith("8")){
			return number;
		}else{
			if (number.startsWith("+258")){
				return number.substring(prefix.length() + 1);
			}else{
				if (number.startsWith("00258")){
					// "00258871234567" loses five characters, leaving "871234567".
					return number.substring(prefix.length() + 2);
				}else{
					if (number.startsWith("258")){
						return number.substring(prefix.length());
					}else{
						return number;
					}
				}
			}
		}
	}	
}
