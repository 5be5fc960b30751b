/* Stand-in for Facebook's Android SDK dialog error. */
package com.facebook.android;

public class DialogError extends Exception
{
	/**
	 * Takes only a message; the SDK's DialogError also takes an error code and a failing URL.
	 */
	public DialogError(String message)
	{
		super(message);
	}
}
