/*
 * Pairs a TitanError with a message. The no-argument constructor and Clear both reset to
 * titan_error_success with an empty message, and SetResult overwrites both fields together.
 */
package com.dallenia.titan;

public final class TitanStatus  {
	private TitanError errorCode;
	private String message;

	public TitanStatus()
	{
		errorCode=TitanError.titan_error_success;
		message="";
	}
	public TitanStatus(TitanError eError, String sString) {
		SetResult(eError, sString);
	}
	public final TitanError getErrorCode() {
		return errorCode;
	}
	public final void SetResult(TitanError errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}
	public final String GetMessage() {
		return message;
	}
	public final void Clear()
	{
		this.errorCode = TitanError.titan_error_success;
		this.message = "";
	}
}
