/*
 * Exception that marks a cancelled async task, with a fixed message.
 */
package com.belvirix.frwe.utils.async;

public class CancelledException extends Exception
{
	public static final String ERR = "Task already cancelled!";
	private static final long serialVersionUID = -6178199295029564054L;

	public CancelledException() {
		super(ERR);
	}

	
}
