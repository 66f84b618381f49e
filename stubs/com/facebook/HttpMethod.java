package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 graph request methods.
 */
public enum HttpMethod
{
	GET
}
