/*
 * Maps message codes to UI actions for CM_SocialComposeActivity. Code 100 finishes the activity
 * and shows the sent toast with arg2. Code 101 chooses an error dialog from the failed operation
 * in arg1 and the status in arg2. Code 102 shows dialog 120 or 121, 103 refreshes the views and
 * starts speech input, and 104 starts the login.
 */
package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class SocialComposeHandler extends Handler {
	
	final CM_SocialComposeActivity activity;

	SocialComposeHandler(CM_SocialComposeActivity activity){
		this.activity = activity;
	}

	
	/* --- android.os.Handler impl --- */
	
	@Override
	public final void handleMessage(final Message message) {
		switch (message.what) {
		case 100:
			activity.finish();
			VnoteManager.showMessageSentToast(message.arg2);
			break;
		case 101:
			{
				// If the operation or status is not matched, the progress is dismissed and no
				// dialog is shown.
				final int originalOperation = message.arg1;
				final int errorStatus = message.arg2;

				//dismiss any outstanding progress anyway
				activity.dismissProgress();

				// Pick the error dialog by the failed operation and its status
				switch (originalOperation) {
				case 102:
					{
						switch (errorStatus) {
						case -1:
							activity.showDialog(118);
							break;
						case 341:
							activity.showDialog(132);
							break;
						case 401:
							activity.showDialog(123);
							break;
						case 408:
						// Statuses 408 and 500 share one dialog for each operation.
						case 500:
							activity.showDialog(121);
							break;
						case 506:
							activity.showDialog(122);
							break;
						default:
							break;
						}
					}
					break;
				case 103:
					{
						switch(errorStatus){
						case 401:
							activity.showDialog(124);
							break;
						case 403:
							activity.showDialog(119);
							break;
						case 408:
						case 500:
							activity.showDialog(120);
							break;
						case 420:
							activity.showDialog(133);
							break;
						case 1000:
							activity.showDialog(118);
							break;
						default:
							break;
						}
					}
					break;
				default:
					break;
				}
			}
			break;
		case 102:
			{
				// arg1 equal to 2 picks dialog 121; any other value picks 120.
				final int dialogId = (message.arg1 != 2) ? 120 : 121;
				activity.dismissProgress();
				activity.showDialog(dialogId);
			}
			break;
		case 103:
			activity.refreshViews();
			// Once signed in (103) the speech prompt starts; not signed in (104) starts the login.
			activity.startSpeechRecognition(activity.getPromptTitle());
			break;
		case 104:
			CM_SocialComposeActivity.startLogin(activity);
			break;
		default:
			break;
		}
	}
	
}
