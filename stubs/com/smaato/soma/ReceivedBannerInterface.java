// Stand-in for the Smaato SDK's received banner (com.smaato.soma.ReceivedBannerInterface).
package com.smaato.soma;

public interface ReceivedBannerInterface {
	ErrorCode getErrorCode();
	String getErrorMessage();
}
