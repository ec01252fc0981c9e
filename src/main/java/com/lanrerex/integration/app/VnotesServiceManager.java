/*
 * Connects the app's vnotes and VTT services to CM_Service through intents. Static helpers pack
 * arguments into extras under shared keys and post the intent to the running service. accept, the
 * IntentHandler method, unpacks the same keys and calls VnotesService, VttService or SmsService
 * according to the action. startVnotes adds the single instance as a service listener before
 * opening the services, and stopVnotes removes it after closing them. Request and result metric
 * records bracket most calls.
 */
package com.lanrerex.integration.app;

import android.content.Intent;
import android.os.Bundle;

import com.lanrerex.build.BuildConfig;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.holders.IntRef;
import com.lanrerex.response.VttCloseReplyCommand;
import com.lanrerex.response.VttCloseSendCommand;
import com.lanrerex.response.VttOpenReplyCommand;
import com.lanrerex.response.VttOpenSendCommand;
import com.lanrerex.vtt.VttMailbox;
import com.lanrerex.vtt.VttService;
import com.lanrerex.sms2.SmsService;
import com.lanrerex.vnotes.CloseMessage;
import com.lanrerex.vnotes.ResumeSendRequest;
import com.lanrerex.vnotes.ResumeSendResult;
import com.lanrerex.vnotes.RetrySendRequest;
import com.lanrerex.vnotes.RetrySendResult;
import com.lanrerex.vnotes.SetSafeRequest;
import com.lanrerex.vnotes.SetSafeResult;
import com.lanrerex.vnotes.SuspendSendRequest;
import com.lanrerex.vnotes.SuspendSendResult;
import com.lanrerex.vnotes.TryRetrieveRequest;
import com.lanrerex.vnotes.TryRetrieveResult;
import com.lanrerex.vnotes.VnotesCloseRequest;
import com.lanrerex.vnotes.VnotesOpenRequest;
import com.lanrerex.vnotes.VnotesOpenResult;
import com.lanrerex.vnotes.VnotesService;

public final class VnotesServiceManager implements IntentHandler {
	/**
	 * Created lazily by getInstance on the first call and reused after that; nothing here resets
	 * it.
	 */
	private static VnotesServiceManager instance;

	static {
		VnotesServiceManager.instance = null;
	}

	public static VnotesServiceManager getInstance() {
		if(VnotesServiceManager.instance == null) {
			DebugLog.logDebug(28, "VNS Creating CM_VnotesService instance");
			VnotesServiceManager.instance = new VnotesServiceManager();
		}

		return VnotesServiceManager.instance;
	}

	@Override
	public final boolean accept(Intent intent) {
		// Stays false when no action string matches, including a null action, because each
		// comparison calls equals on the constant.
		boolean accepted = false;
		String action = intent.getAction();
		// Each branch reads only the extras its action defines; the static helpers here write
		// RETRYRETRIEVE, RETRYSEND, SUSPENDSEND, RESUMESEND, CHANGED and MIMECHANGED.
		if("com.lanrerex.app.vnotes.RETRYRETRIEVE".equals(action)) {
			VnotesService.getInstance().onStart();
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.RETRYSEND".equals(action)) {
			VnotesService.getInstance().onStop();
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.SUSPENDSEND".equals(action)) {
			// Missing extras fall back to 0 and false; suspendSend always writes Data3 as false.
			int vnote_id = intent.getIntExtra("com.lanrerex.app.vnotes.Data1", 0);
			int dir_id = intent.getIntExtra("com.lanrerex.app.vnotes.Data2", 0);
			boolean isEos = intent.getBooleanExtra("com.lanrerex.app.vnotes.Data3", false);
			IntRef result_code = new IntRef(((byte)0));
			VnotesService.getInstance().activateVnote(vnote_id, dir_id, isEos, result_code);
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.RESUMESEND".equals(action)) {
			int vnote_id = intent.getIntExtra("com.lanrerex.app.vnotes.Data1", 0);
			int dir_id = intent.getIntExtra("com.lanrerex.app.vnotes.Data2", 0);
			// Unlike SUSPENDSEND, no Data3 is read here, and resumeSend writes only Data1 and
			// Data2.
			IntRef result_code = new IntRef(((byte)0));
			VnotesService.getInstance().markDirectoryOutbox(vnote_id, dir_id, result_code);
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.CHANGED".equals(action)) {
			Bundle extras = intent.getExtras();
			// Bundle getters return 0 or null for absent keys, so a CHANGED intent missing some
			// fields still dispatches with zeros. The keys are read in the same order
			// broadcastChanged writes them.
			long vnote_id = extras.getLong("com.lanrerex.app.vnotes.LONG");
			String folder = extras.getString("com.lanrerex.app.vnotes.STRING");
			int data1 = extras.getInt("com.lanrerex.app.vnotes.Data1");
			int data2 = extras.getInt("com.lanrerex.app.vnotes.Data2");
			int data3 = extras.getInt("com.lanrerex.app.vnotes.Data3");
			int data4 = extras.getInt("com.lanrerex.app.vnotes.Data4");
			int data5 = extras.getInt("com.lanrerex.app.vnotes.Data5");
			VnotesService.getInstance().postVnoteChange(vnote_id, folder, data1, data2, data3, data4, data5);
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.MIMECHANGED".equals(action)) {
			Bundle extras = intent.getExtras();
			long vnote_id = extras.getLong("com.lanrerex.app.vnotes.LONG");
			// key_id is read from STRING and folder from STRING2, as broadcastMimeChanged
			// writes them.
			String key_id = extras.getString("com.lanrerex.app.vnotes.STRING");
			// Data1 carries the value that broadcastMimeChanged calls incomplete_count.
			int wr_stored_cnt_dir_id = extras.getInt("com.lanrerex.app.vnotes.Data1");
			String folder = extras.getString("com.lanrerex.app.vnotes.STRING2");
			int data2 = extras.getInt("com.lanrerex.app.vnotes.Data2");
			int data3 = extras.getInt("com.lanrerex.app.vnotes.Data3");
			VnotesService.getInstance().postVnoteUpdate(vnote_id, key_id, wr_stored_cnt_dir_id, folder, data2, data3);
			// VttService receives the same six values, but only in builds where upgradeCheckActive
			// is set.
			if(BuildConfig.upgradeCheckActive) {
				VttService.getInstance().postEventRecord(vnote_id, key_id, wr_stored_cnt_dir_id, folder, data2, data3);
			}

			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.VMSSETUPDONE".equals(action)) {
			VttService.getInstance().onVmsSetupDone();
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.REQVNOTEFILENAME".equals(action)) {
			int vnote_id = intent.getIntExtra("com.lanrerex.app.vnotes.Data1", 0);
			VnotesService.getInstance().batchGenerateFilenames(vnote_id);
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.VTTCONTINUEACTIVATION".equals(action)) {
			// Either string is null when its extra is absent.
			String first = intent.getStringExtra("com.lanrerex.app.vnotes.STRING");
			String second = intent.getStringExtra("com.lanrerex.app.vnotes.STRING2");
			VttService.getInstance().onUserInput(first, second);
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.VTTSUBSCRIBEREQUEST".equals(action)) {
			int i = intent.getIntExtra("com.lanrerex.app.vnotes.Data1", 0);
			VttService.getInstance().setCurrentPlanId(i);
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.VTTUNSUBSCRIBEREQUES".equals(action)) {
			VttService.getInstance().onOptInRequested();
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.VTTCANCELACTIVATION".equals(action)) {
			VttService.getInstance().onCancel();
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.VTTUSEROPEN".equals(action)) {
			VttService.getInstance().retryIfMdnPending();
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.VTTPOSTGREET".equals(action)) {
			Bundle extras = intent.getExtras();
			extras.getLong("com.lanrerex.app.vnotes.LONG");
			String greeting = extras.getString("com.lanrerex.app.vnotes.STRING");
			VttService.getInstance().setGreetingFile(greeting);
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.VTTSTARTDEACTIVATION".equals(action)) {
			VttService.getInstance().onOptInConfirmed();
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.VTTSURVEYDONE".equals(action)) {
			VttService.getInstance().onSurveyExited();
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.SETSUBSCRIBERPREFERENCE".equals(action)) {
			Bundle extras = intent.getExtras();
			VttMailbox preference = new VttMailbox();
			preference.label = extras.getString("com.lanrerex.app.vnotes.STRING");
			// The long is narrowed to int, keeping only the low 32 bits: 4294967297L becomes 1,
			// and 2147483648L becomes -2147483648.
			preference.typeCode = ((int)extras.getLong("com.lanrerex.app.vnotes.LONG"));
			preference.value = extras.getString("com.lanrerex.app.vnotes.STRING2");
			// A new mailbox object is built for each intent, so nothing is shared with earlier
			// calls.
			VttService.getInstance().applyConnectionInfo(preference);
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.VTTPERIODICSURVEY".equals(action)) {
			String survey = intent.getExtras().getString("com.lanrerex.app.vnotes.STRING");
			VttService.getInstance();
			VttService.logPeriodicSurvey(survey);
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.VTTUSERINPUTMDN".equals(action)) {
			String mdn = intent.getExtras().getString("com.lanrerex.app.vnotes.STRING");
			VttService.getInstance().submitMdn(mdn);
			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.CORESMC_REFRESH_ACTION".equals(action)) {
			SmsService sms_service = SmsService.getInstance();
			// With no SMS service instance, nothing reconnects, yet the action still counts as
			// accepted.
			if(sms_service != null) {
				sms_service.reconnect();
			}

			accepted = true;
		}
		else if("com.lanrerex.app.vnotes.SENDDATACONSENT".equals(action)) {
			// An absent BOOLEAN extra reads as false.
			boolean flag = intent.getExtras().getBoolean("com.lanrerex.app.vnotes.BOOLEAN");
			VttService.getInstance().setNetworkEnabled(flag);
			accepted = true;
		}

		return accepted;
	}

	/**
	 * Calls setSafe directly rather than through an intent, so it runs on the caller's thread.
	 * result_code.value is read after the call, so the result record carries whatever setSafe left
	 * there.
	 */
	public static void applySendState(int notificationType, int vnote_id, IntRef result_code) {
		// The request record is submitted before setSafe, so a call that throws leaves a request
		// record with no matching result.
		MetricRecord.submit(new SetSafeRequest(notificationType, vnote_id));
		VnotesService.getInstance();
		VnotesService.setSafe(notificationType, vnote_id, result_code);
		MetricRecord.submit(new SetSafeResult(result_code.value));
	}

	/**
	 * Packs the change counters under LONG, STRING and Data1 to Data5, the exact keys accept reads
	 * for CHANGED.
	 */
	public static void broadcastChanged(long change_id, String folder, int new_vnotes, int vnotes_flags, int vnotes_delta, int vnotes_vip, int vnotes_hipri) {
		Bundle bundle = new Bundle();
		bundle.putLong("com.lanrerex.app.vnotes.LONG", change_id);
		bundle.putString("com.lanrerex.app.vnotes.STRING", folder);
		bundle.putInt("com.lanrerex.app.vnotes.Data1", new_vnotes);
		bundle.putInt("com.lanrerex.app.vnotes.Data2", vnotes_flags);
		bundle.putInt("com.lanrerex.app.vnotes.Data3", vnotes_delta);
		bundle.putInt("com.lanrerex.app.vnotes.Data4", vnotes_vip);
		bundle.putInt("com.lanrerex.app.vnotes.Data5", vnotes_hipri);
		VnotesServiceManager.sendIntentWithBundle("com.lanrerex.app.vnotes.CHANGED", bundle);
	}

	/**
	 * Puts key_id under STRING and folder under STRING2, whereas CHANGED keeps folder under
	 * STRING, so a MIMECHANGED reader must not reuse CHANGED's key for folder.
	 */
	public static void broadcastMimeChanged(long change_id, String key_id, int incomplete_count, String folder, int new_vnotes, int vnotes_flags) {
		Bundle bundle = new Bundle();
		bundle.putLong("com.lanrerex.app.vnotes.LONG", change_id);
		bundle.putString("com.lanrerex.app.vnotes.STRING", key_id);
		bundle.putInt("com.lanrerex.app.vnotes.Data1", incomplete_count);
		bundle.putString("com.lanrerex.app.vnotes.STRING2", folder);
		bundle.putInt("com.lanrerex.app.vnotes.Data2", new_vnotes);
		bundle.putInt("com.lanrerex.app.vnotes.Data3", vnotes_flags);
		VnotesServiceManager.sendIntentWithBundle("com.lanrerex.app.vnotes.MIMECHANGED", bundle);
	}

	/**
	 * Posts only while CM_Service has an instance. Otherwise the intent is logged and dropped,
	 * with no queueing, no retry and no signal to the caller.
	 */
	public static void sendIntentWithBundle(String action, Bundle b) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtras(b);
		if(CM_Service.getInstance() != null) {
			CM_Service.postIntent(intent);
		}
		else {
			DebugLog.logWarning(28, "Ignoring Intent since Service is not running");
		}
	}

	/**
	 * Always writes both Data1 and Data2. Callers with no arguments pass 0 and 0, which accept
	 * never reads for RETRYRETRIEVE or RETRYSEND.
	 */
	public static void sendIntentWithInts(String action, int i1, int i2) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("com.lanrerex.app.vnotes.Data1", i1);
		intent.putExtra("com.lanrerex.app.vnotes.Data2", i2);
		if(CM_Service.getInstance() != null) {
			CM_Service.postIntent(intent);
		}
		else {
			DebugLog.logWarning(28, "Ignoring Intent since Service is not running");
		}
	}

	public static void resumeSend(int vnote_id, int dir_id) {
		MetricRecord.submit(new ResumeSendRequest(vnote_id, dir_id));
		VnotesServiceManager.sendIntentWithInts("com.lanrerex.app.vnotes.RESUMESEND", vnote_id, dir_id);
		// Submitted as soon as the post returns, whether the intent was posted or dropped, so this
		// record does not mark the end of the service's handling.
		MetricRecord.submit(new ResumeSendResult());
	}

	public static void retryRetrieve() {
		MetricRecord.submit(new TryRetrieveRequest());
		VnotesServiceManager.sendIntentWithInts("com.lanrerex.app.vnotes.RETRYRETRIEVE", 0, 0);
		MetricRecord.submit(new TryRetrieveResult());
	}

	public static void retrySend() {
		MetricRecord.submit(new RetrySendRequest());
		VnotesServiceManager.sendIntentWithInts("com.lanrerex.app.vnotes.RETRYSEND", 0, 0);
		MetricRecord.submit(new RetrySendResult());
	}

	public static void suspendSend(int vnote_id, int dir_id) {
		MetricRecord.submit(new SuspendSendRequest(vnote_id, dir_id));
		// A bundle is used instead of sendIntentWithInts because this action also carries the
		// Data3 boolean. accept reads these keys back with getIntExtra and getBooleanExtra.
		Bundle bundle = new Bundle();
		bundle.putInt("com.lanrerex.app.vnotes.Data1", vnote_id);
		bundle.putInt("com.lanrerex.app.vnotes.Data2", dir_id);
		bundle.putBoolean("com.lanrerex.app.vnotes.Data3", false);
		VnotesServiceManager.sendIntentWithBundle("com.lanrerex.app.vnotes.SUSPENDSEND", bundle);
		MetricRecord.submit(new SuspendSendResult());
	}

	public final void startVnotes(boolean attachment) {
		// CM_Service.getInstance() must be non-null here, unlike in the static senders, which
		// check for it.
		CM_Service.getInstance().addListener(this);
		MetricRecord.submit(new VnotesOpenRequest());
		// Both services receive the same CM_App.getNotes() value; the VTT side is attached only
		// when upgradeCheckActive is set.
		VnotesService.getInstance().activateIfAllowed(CM_App.getNotes(), attachment);
		MetricRecord.submit(new VnotesOpenResult());
		if(BuildConfig.upgradeCheckActive) {
			MetricRecord.submit(new VttOpenSendCommand());
			VttService.getInstance().attachUi(CM_App.getNotes());
			MetricRecord.submit(new VttOpenReplyCommand());
		}
	}

	public final void stopVnotes() {
		MetricRecord.submit(new CloseMessage());
		VnotesService.getInstance().closeVnotes();
		MetricRecord.submit(new VnotesCloseRequest());
		if(BuildConfig.upgradeCheckActive) {
			MetricRecord.submit(new VttCloseSendCommand());
			VttService.getInstance().detachUi();
			MetricRecord.submit(new VttCloseReplyCommand());
		}

		// Unregistering last keeps accept reachable while the services close.
		CM_Service.getInstance().removeListener(this);
	}
}
