// Stand-in for the Smaato SDK's error codes (com.smaato.soma.ErrorCode).
package com.smaato.soma;

public enum ErrorCode { NO_ERROR, NO_AD_AVAILABLE }
