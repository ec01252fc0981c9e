/*
 * Enumerates request kinds, each storing an integer code from -1 to 2.
 */
package com.dallenia.titan;

enum RequestType
{
	
	InvalidRequestType(-1),
	GetRequestType(0),
	PostRequestType(1), 
	MultiPartFormPostRequestType(2);
	private int code;
	RequestType(int eCode)
	{
		code = eCode;
	}
}
