package com.lordetor.util.exception;

/**
 * <b> Description: </b><br>
 * Define for the exception to the utilities, such as a number that is not a phone number.
 */
public class UtilException extends Exception
{
	private static final long	serialVersionUID	= -3419867224711937086L;

	/**
	 * The constructor with the exception message.
	 * 
	 * @param mess the exception message.
	 */
	public UtilException(String mess)
	{
		// Carries only a message, with no cause.
		super(mess);
	}
}
