/* Stand-in for Facebook's Android SDK dialog error. */
package com.facebook.android;

public class DialogError_ extends Exception
{
	public DialogError_(String message)
	{
		super(message);
	}
}
