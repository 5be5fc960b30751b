/* Stand-in for Facebook's Android SDK FacebookError: an error answer from the graph service. */
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	public FacebookError(String message)
	{
		super(message);
	}
}
