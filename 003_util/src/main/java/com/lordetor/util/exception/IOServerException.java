package com.lordetor.util.exception;

/**
 * <b> Description: </b><br>
 * Define for the exception to the Communication.
 */
public class IOServerException extends Exception
{
	/**
	 * Kept fixed so serialized instances stay compatible across builds of this class.
	 */
	private static final long	serialVersionUID	= 1725007736980828641L;

	/**
	 * The constructor with the exception message in a cause.
	 * 
	 * @param mess the exception message.
	 * @param cause the exception cause.
	 */
	public IOServerException(String mess, Throwable cause)
	{
		// The message and cause are passed unchanged to Exception; either may be null.
		super(mess, cause);
	}

	/**
	 * The constructor with the exception cause.
	 * 
	 * @param cause the exception cause.
	 */
	public IOServerException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The empty constructor.
	 */
	public IOServerException()
	{
		super();
	}

	/**
	 * The constructor with the exception message.
	 * 
	 * @param mess the exception message.
	 */
	public IOServerException(String mess)
	{
		super(mess);
	}
}
