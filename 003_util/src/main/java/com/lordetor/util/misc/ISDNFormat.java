/*
 * Chooses a phone-number formatting plan by enum constant. Each constant holds its own Plan
 * instance and forwards format and isPhoneNumber to it, so all behaviour lives in the Plan
 * subclasses.
 */
package com.lordetor.util.misc;

import com.lordetor.util.exception.UtilException;

public enum ISDNFormat {
	INTERNATIONAL(new International()) ,
	NATIONAL(new National()),
	NETWORK(new Network()),
	ORIGINAL(new Original());
	
	private final Plan plan;
	
	ISDNFormat(Plan plan){
		this.plan=plan;
	}
	
	public String format(String number) throws UtilException{
		return plan.format(number);
	}
	
	public String format(String number, String defaultValue){
		return plan.format(number, defaultValue);
	}
	
	public boolean isPhoneNumber(String phonenumber){
		return plan.isPhoneNumber(phonenumber);
	}
	
	public static void main(String[] args) throws UtilException {
		ISDNFormat numFmt = ORIGINAL;
		System.out.println(numFmt.format("258861234567"));
	}

}
