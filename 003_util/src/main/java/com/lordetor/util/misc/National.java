/*
 * Reduces a valid number to its local form by removing any 258 prefix and the + or 00 before it.
 * Only numbers that already start with 8 count as national.
 */
package com.lordetor.util.misc;

import com.lordetor.util.exception.UtilException;

class National extends Plan{
	public boolean isPhoneNumber(String phonenumber) {
		if (super.isPhoneNumber(phonenumber)) {
			return phonenumber.startsWith("8");
		}
		return false;
	}
	
	public String format(String number) throws UtilException{
		if (!super.isPhoneNumber(number))
			throw new UtilException("Not a phone number:[" + number + "]");
		if (number.startsWith("8")){
			return number;
		}else{
			if (number.startsWith("+258")){
				// prefix.length() + 1 skips the plus sign and the three prefix digits, so
				// "+258861234567" gives "861234567".
				return number.substring(prefix.length() + 1);
			}else{
				if (number.startsWith("00258")){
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
