package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 session states that the Session stand-in goes through.
 */
public enum SessionState
{
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
