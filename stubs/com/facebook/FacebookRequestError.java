package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 error of a graph request that the graph stand-in cannot answer.
 */
public class FacebookRequestError
{
	private final String mErrorMessage;

	FacebookRequestError(String errorMessage)
	{
		mErrorMessage = errorMessage;
	}

	@Override
	public String toString()
	{
		return "FacebookRequestError: " + mErrorMessage;
	}
}
