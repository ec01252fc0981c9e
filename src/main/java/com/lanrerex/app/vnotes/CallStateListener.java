/*
 * Receives telephony call-state changes, logs the state and number, and hands the state to
 * VnoteManager.handleCallState, the same entry point CallStateHandler uses for queued messages.
 */
package com.lanrerex.app.vnotes;

import android.telephony.PhoneStateListener;

import com.lanrerex.integration.diagnostics.DebugLog;

final class CallStateListener extends PhoneStateListener {
    final VnoteManager manager;

    CallStateListener(VnoteManager vnoteManager) {
      manager = vnoteManager;
    }

    public final void onCallStateChanged(int callState, String s) {
      DebugLog.logDebug(6, "onCallStateChanged state=" + callState + " number= " + s);
      VnoteManager.handleCallState(manager, callState);
    }
  }
