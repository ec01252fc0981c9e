/*
 * Moves one vnote from a source type to a target type, one move at a time, and reports the outcome
 * by sending message 139 to CM_App.messages with both types and an IntRef result code. startMove
 * checks space and duplicates, loads the vnote, then either inserts it at once for target 5 or
 * asks the service for file names and waits. handleResult finishes that second path when message
 * 140 arrives. The busy flag and the fields recorded by startMove are shared between the two
 * calls, so a second startMove before completion is refused with code 27.
 */
package com.lanrerex.app.vnotes;

import android.os.Bundle;
import android.os.Message;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.VnotesServiceManager;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.integration.holders.IntRef;

import java.util.Vector;

final class MoveTask {
    final VnoteManager manager2;
    /**
     * Nonzero while a move is in progress; cleared by finishWithError, by the early send-state
     * failure return and by handleResult.
     */
    int busy;
    FileBatch fileInfo;
    int sourceType;
    int targetType;
    Vector vnoteFiles;
    int vnoteId;

    MoveTask(VnoteManager manager) {
        manager2 = manager;
        busy = 0;
    }

    /**
     * Posts a list update for the stored (sourceType, targetType) pair first, then sends message
     * 139 with i and j as arg1 and arg2; in the busy-rejection case that pair still belongs to the
     * move in progress.
     */
    private void sendResult(int i, int j, IntRef resultRef) {
        VnoteManager.postUpdateMessage(VnoteUtils.makeIntPair(sourceType, targetType));

        Message message = CM_App.messages.obtainMessage();
        message.what = 139;
        message.arg1 = i;
        message.arg2 = j;
        message.obj = resultRef;

        CM_App.messages.sendMessage(message);
    }

    /**
     * For source 3 it calls applySendState(0, 3) with a throwaway IntRef, so that result is
     * ignored; successful type-5 moves also end here with result 0.
     */
    private void finishWithError(int i, int j, IntRef resultRef) {
        if (i == 3) {
            VnotesServiceManager.getInstance();
            VnotesServiceManager.applySendState(0, i, new IntRef());
        }

        busy = 0;
        sendResult(i, j, resultRef);
    }

    /**
     * i is the source type, j the vnote id and k the target type.
     */
    public final void startMove(int i, int j, int k) {
        IntRef resultRef = new IntHolder();
        // Rejection leaves every field untouched, so the move in progress is unaffected.
        if (busy != 0) {
            resultRef.value = 27;
            sendResult(i, k, resultRef);
            DebugLog.logError(6,
                    "Attempted to move mesasge when previous task is not done.",
                    new Object[0]);
        } else {
            busy = 1;
            sourceType = i;
            vnoteId = j;
            targetType = k;
            vnoteFiles = new Vector();
            fileInfo = new FileBatch();
            // A vnote moved out of type 3 is first given send state 3; if that fails, busy is
            // cleared.
            if (i == 3) {
                VnotesServiceManager.getInstance();
                VnotesServiceManager.applySendState(j, 3, resultRef);
                if (resultRef.value != 0) {
                    DebugLog.logError(6, "CopyInboxToSavedMailbox VnoteSetSafe(" +
                            j + ") failed with error:"
                            + resultRef.value, new Object[0]);
                    busy = 0;
                    sendResult(i, k, resultRef);
                    return;
                }
            }
            // Targets 3 and 5 each need free space or the move ends with code 11, e.g. k = 5
            // without subscription space; other targets skip the check.
            switch (k) {
                default:
                    break;

                case 3:
                    if (!VnoteUtils.hasTrialSpace()) {
                        resultRef.value = 11;
                        finishWithError(i, k, resultRef);
                        return;
                    }
                    break;

                case 5:
                    if (!VnoteUtils.hasSubscriptionSpace()) {
                        resultRef.value = 11;
                        finishWithError(i, k, resultRef);
                        return;
                    }
                    break;
            }

            // loadVnote fills fileInfo and vnoteFiles; any nonzero result ends the move with that
            // code.
            VnoteManager.loadVnote(sourceType, j, fileInfo,  vnoteFiles, resultRef);
            if (resultRef.value != 0) {
                finishWithError(i, k, resultRef);
            } else {
                // This local shadows the field, hence this.vnoteId below; a nonzero id from the
                // lookup in target k is treated as a duplicate and reported as code 1.
                int vnoteId = VnoteUtils.findVnoteIdByGuid(VnoteManager.getAppContext(), fileInfo, k);
                if (vnoteId != 0) {
                    DebugLog.logError(6, (new StringBuilder()).append("VNOTES PROVIDER - Duplicated Vnote! ").append(vnoteId).toString(), new Object[0]);
                    resultRef.value = 1;
                    finishWithError(i, k, resultRef);
                } else if (k == 5) {
                    // For target 5 the source is deleted and the target cache reloaded only after
                    // a successful insert, and whatever code the insert left is reported.
                    VnoteManager.insertSavedVnote(k, fileInfo, vnoteFiles, resultRef);
                    if (resultRef.value == 0) {
                        VnoteUtils.deleteVnoteWithId(
                                VnoteManager.getAppContext(), this.vnoteId, this.sourceType, true);
                        VnoteManager.getVnoteCache(k)
                                .loadIds(null);
                    }
                    finishWithError(i, k, resultRef);
                } else {
                    // Other targets need file names from the service; the request carries the file
                    // count and busy stays set until handleResult receives message 140.
                    Bundle bundle = new Bundle();
                    bundle.putInt("com.lanrerex.app.vnotes.Data1", vnoteFiles.size());
                    VnotesServiceManager.getInstance();
                    VnotesServiceManager.sendIntentWithBundle("com.lanrerex.app.vnotes.REQVNOTEFILENAME", bundle);
                }
            }
        }
    }

    /**
     * Returns true only for message 140 so the caller can route any other code elsewhere; for 140,
     * obj must be a Vector.
     */
    public final boolean handleResult(int i, Object obj) {
        boolean isMoveMsg = true;
        IntRef intref = new IntHolder();
        switch (i) {

                case 140:
                        Vector vector = (Vector) obj;
                        VnoteManager.insertInboxVnote(targetType, fileInfo, vnoteFiles, vector, intref);
                        // The source is deleted only after a successful insert; a failed insert
                        // leaves it in place and its nonzero code is reported.
                        if (intref.value == 0) {
                            VnoteUtils.deleteVnoteWithId(
                                    VnoteManager.getAppContext(), vnoteId, sourceType, true);
                        }
                        busy = 0;
                        sendResult(sourceType, targetType, intref);
                    break;

            default:
                isMoveMsg = false;
                break;
        }
        return isMoveMsg;
    }
}
