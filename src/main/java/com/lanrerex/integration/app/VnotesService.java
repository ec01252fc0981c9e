/*
 * Bridges app-side vnote and VTT requests to the com.lanrerex.vnotes back end, VttService and
 * SmsService by way of intents. The static broadcast, resume and retry methods pack their
 * arguments into Bundle extras under shared "com.lanrerex.app.vnotes.*" keys and post them through
 * CM_Service, which drops them with a warning when no service instance exists. start registers the
 * singleton as a listener with CM_Service, and accept, the IntentHandler method, maps each known
 * action string to a back-end call by reading back those same keys; stop removes the listener.
 * Most operations are bracketed by MetricRecord submissions, one before the call and one after it.
 */
package com.lanrerex.integration.app;

import android.content.Intent;
import android.os.Bundle;

import com.lanrerex.app.vnotes.R;
import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.app.vnotes.VnoteUtils;
import com.lanrerex.build.Config;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.response.VttCloseReplyCommand;
import com.lanrerex.response.VttCloseSendCommand;
import com.lanrerex.response.VttOpenReplyCommand;
import com.lanrerex.response.VttOpenSendCommand;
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
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.sms2.SmsService;
import com.lanrerex.vtt.VttMailbox;
import com.lanrerex.vtt.VttService;

public final class VnotesService implements IntentHandler
{
    /**
     * Single shared instance, null until the first getInstance call creates it.
     */
    private static VnotesService instance = null;



    public static VnotesService getInstance()
    {

        // The first call creates the instance and every later call returns that same object, so
        // start and stop register and remove one listener.
        if (instance == null) {
            Logger.logDebug(28,"VNS Creating CM_VnotesService instance");
            instance = new VnotesService() ;
        }
        return instance;
    }



    /**
     * Posts a suspend-send request for the given vnote and dispatches it as an intent.
     *
     * @param t11 - integer
     * @param t12 - integer
     */
    public static void broadcastSuspendSend(int t11, int t12)
        {
            // The request metric is submitted before the dispatch and the result metric after it,
            // so both are recorded even when no service is running and the intent is dropped.
            MetricRecord.submit(new SuspendSendRequest(t11, t12));

            Bundle bundle = new Bundle();
            bundle.putInt("com.lanrerex.app.vnotes.Data1",t11);
            bundle.putInt("com.lanrerex.app.vnotes.Data2",t12);
            // Data3 is always false from this method; accept's SUSPENDSEND branch passes it as the
            // third argument to activateVnote.
            bundle.putBoolean("com.lanrerex.app.vnotes.Data3",false);

            // Uses the Bundle overload because the two-int overload only sets Data1 and Data2 and
            // cannot carry the boolean.
            dispatchIntent("com.lanrerex.app.vnotes.SUSPENDSEND",bundle);

            MetricRecord.submit(new SuspendSendResult());
        } // end broadcastSuspendSend

    /**
     * Suspend from sending the indicated vnote.
     * @param t11 - integer
     * @param t12 - integer
     * @param ret - holder for the result
     */
    public static void suspendSend(int t11, int t12, IntHolder ret){
        MetricRecord.submit(new SetSafeRequest(t11, t12));

        // Unlike broadcastSuspendSend, this calls the back end directly and synchronously instead
        // of posting an intent; ret must be non-null because ret.value is read afterwards for the
        // result metric.
        com.lanrerex.vnotes.VnotesService.setSafe(t11,t12, ret);

        MetricRecord.submit(new SetSafeResult(ret.value));

    }

    /**
     * Dispatches a CHANGED intent for a vnote.
     */
    public static void broadcastChanged(long pid, String pguid, int pbox, int ptype, int psize, int pstatus, int pflags)
    {
        Bundle bundle = new Bundle();
        // Key layout must match accept's CHANGED branch: LONG holds the id, STRING the guid, then
        // Data1 to Data5 carry box, type, size, status and flags in that order.
        bundle.putLong("com.lanrerex.app.vnotes.LONG",pid);
        bundle.putString("com.lanrerex.app.vnotes.STRING",pguid);
        bundle.putInt("com.lanrerex.app.vnotes.Data1",pbox);
        bundle.putInt("com.lanrerex.app.vnotes.Data2",ptype);
        bundle.putInt("com.lanrerex.app.vnotes.Data3",psize);
        bundle.putInt("com.lanrerex.app.vnotes.Data4",pstatus);
        bundle.putInt("com.lanrerex.app.vnotes.Data5",pflags);

        dispatchIntent("com.lanrerex.app.vnotes.CHANGED",bundle);

    } // end of broadcastChanged


 /**
     * Dispatches a MIMECHANGED intent for a vnote.
     */
    public static void broadcastMimeChanged(long pid, String pguid, int pmimetype, String filename, int pstatus, int pflags)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("com.lanrerex.app.vnotes.LONG",pid);
        bundle.putString("com.lanrerex.app.vnotes.STRING",pguid);
        // Here Data1 to Data3 hold mime type, status and flags rather than the box, type and size
        // meanings CHANGED uses; accept's MIMECHANGED branch reads them back in the same order.
        bundle.putInt("com.lanrerex.app.vnotes.Data1",pmimetype);
        bundle.putString("com.lanrerex.app.vnotes.STRING2",filename);
        bundle.putInt("com.lanrerex.app.vnotes.Data2",pstatus);
        bundle.putInt("com.lanrerex.app.vnotes.Data3",pflags);

        dispatchIntent("com.lanrerex.app.vnotes.MIMECHANGED",bundle);
    } // end of broadcastMimeChanged

    /**
     * Dispatches an intent with the given action and two integer extras to the running service.
     *
     * @param action
     * @param msg           - first integer extra
     * @param service_id    - second integer extra
     */
    public static void dispatchIntent(String action, int msg, int service_id)
    {

        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("com.lanrerex.app.vnotes.Data1",msg);
        intent.putExtra("com.lanrerex.app.vnotes.Data2", service_id );

        // With no CM_Service instance the intent is only logged and discarded; nothing is queued
        // for a later start.
        if (CM_Service.getInstance() != null) {
            CM_Service.getInstance().postEvent(intent);
        }
        else{
            Logger.logWarning(28, "Ignoring Intent since Service is not running");
        }
    }

    /**
     * Dispatches an intent with the given action and extras to the running service.
     * @param action
     * @param bundle
     */

    public static void dispatchIntent(String action, Bundle bundle)
    {

        Intent intent = new Intent();

        intent.setAction(action);
        // putExtras copies the bundle's entries into the intent, so the receiving branch reads
        // them with getExtras or getIntExtra under the same keys.
        intent.putExtras(bundle);

        if (CM_Service.getInstance() != null) {
            CM_Service.getInstance().postEvent(intent);
        }
        else{
            Logger.logWarning(28, "Ignoring Intent since Service is not running");
        }
    }


        /**
        * Posts a resume-send request for the given vnote and dispatches it as an intent.
        * @param t1  - user integer
        * @param t2 -  integer
        */
        public static void resumeSend(int t1, int t2){
            // The two-int dispatchIntent puts t1 in Data1 and t2 in Data2, which accept's
            // RESUMESEND branch reads back and passes to markDirectoryOutbox.
            MetricRecord.submit(new ResumeSendRequest(t1,t2));

            VnotesService.dispatchIntent("com.lanrerex.app.vnotes.RESUMESEND",t1,t2);

            MetricRecord.submit(new ResumeSendResult());

        }

        /**
         * Text used for the content of the provisioning voice mail.
         * @return Text used for the content of the provisioning voice mail.
         */
        public static String getProvisioningVnoteContent()
        {

            VnoteManager vm;
            // The string is resolved through the voicemail manager's application context, so
            // CM_App must already hold a non-null manager when this is called.
            vm=CM_App.getVoicemailManager();
            String value_to_return=vm.getAppContext().getString(R.string.provisioning_vnote_content);


            return value_to_return;
        }

        /**
         * Text describing the voice mail to text feature.
         * @return Text describing the voice mail to text feature.
         */
        public static String getAboutVoiceMailToText()
        {

            VnoteManager vm;
            // Same lookup path as getProvisioningVnoteContent, with a different string resource.
            vm=CM_App.getVoicemailManager();
            String value_to_return=vm.getAppContext().getString(R.string.about_voice_mail_to_text);


            return value_to_return;
        }

        /**
         * Text used to identify the voice mail system as sender of an welcome voice mail.
         * @return Text used to identify the voice mail system as sender of an welcome voice mail.
         */
        public static String getWelcomeVnoteSenderName()
        {

            VnoteManager vm;
            vm=CM_App.getVoicemailManager();
            String value_to_return=vm.getAppContext().getString(R.string.welcome_vnote_sender_name);


            return value_to_return;
        }

        /**
         * Broadcasts a RETRYRETRIEVE message
         */
        public static void retryRetrieve(){
            MetricRecord.submit(new TryRetrieveRequest());

            // Both int extras are zero; accept's RETRYRETRIEVE branch reads neither and calls
            // onStart on the back end.
            VnotesService.dispatchIntent("com.lanrerex.app.vnotes.RETRYRETRIEVE",0,0);

            MetricRecord.submit(new TryRetrieveResult());

        }

        /**
         * Broadcasts a RETRYSEND message
         */
        public static void retrySend(){
            MetricRecord.submit(new RetrySendRequest());

            // Also sends zeros; accept maps RETRYSEND to onStop on the back end without reading
            // the extras.
            VnotesService.dispatchIntent("com.lanrerex.app.vnotes.RETRYSEND",0,0);

            MetricRecord.submit(new RetrySendResult());

        }


    /**
     * Registration with CM_Service comes first, so accept is in place before activation runs;
     * unlike dispatchIntent this does not check for a null CM_Service instance. reload is passed
     * straight to activateIfAllowed, and the VTT UI is attached only when Config.vttEnabled is
     * set, matching the same check in stop.
     */
    public final void start(boolean reload) {
        CM_Service.getInstance().addListener(this);

        MetricRecord.submit(new VnotesOpenRequest());
        com.lanrerex.vnotes.VnotesService.getInstance().activateIfAllowed(CM_App.getVoicemailManager(), reload);
        MetricRecord.submit(new VnotesOpenResult());

        if (Config.vttEnabled) {
            MetricRecord.submit(new VttOpenSendCommand());
            VttService.getInstance().attachUi(CM_App.getVoicemailManager());
            MetricRecord.submit(new VttOpenReplyCommand());
        }
    }

    /**
     * Compares the action with each known constant in turn and runs only the first match; calling
     * equals on the constant means a null action simply matches nothing. header_success stays
     * false unless the matched branch sets it, so an unknown action returns false.
     */
    @Override
    public final boolean accept(Intent intent) {
        boolean header_success = false;

        String action = null;
        action = intent.getAction() ;

        if ("com.lanrerex.app.vnotes.RETRYRETRIEVE".equals(action))
        {
            com.lanrerex.vnotes.VnotesService.getInstance().onStart();
            header_success = true ;
        }
        else
        if ("com.lanrerex.app.vnotes.RETRYSEND".equals(action))
        {
            com.lanrerex.vnotes.VnotesService.getInstance().onStop();
            header_success = true ;
        }
        else
        if ("com.lanrerex.app.vnotes.SUSPENDSEND".equals(action))
        {

            int t12 =0;
            int t11 = 0 ;
            boolean t13 = false;

            // Missing extras default to 0 and false, so an intent without them still reaches
            // activateVnote with those values.
            t11 = intent.getIntExtra("com.lanrerex.app.vnotes.Data1", 0);
            t12 = intent.getIntExtra("com.lanrerex.app.vnotes.Data2", 0);
            t13 = intent.getBooleanExtra("com.lanrerex.app.vnotes.Data3",false);
            // ret is local and not read after the call, so the back end's result does not travel
            // back to whoever posted the intent.
            IntHolder ret = new IntHolder();
            com.lanrerex.vnotes.VnotesService.getInstance().activateVnote(t11, t12, t13, ret);
            header_success = true ;


        }
        else
        if ("com.lanrerex.app.vnotes.RESUMESEND".equals(action))
        {

            int t12 =0;
            int t11=0;

            t11 = intent.getIntExtra("com.lanrerex.app.vnotes.Data1", 0);
            t12 = intent.getIntExtra("com.lanrerex.app.vnotes.Data2", 0);

            IntHolder ret = new IntHolder();
            com.lanrerex.vnotes.VnotesService.getInstance().markDirectoryOutbox(t11,t12,ret);



            header_success = true ;


        }
        else
        if ("com.lanrerex.app.vnotes.CHANGED".equals(action))
        {
            // The intent must carry extras because pzap is used without a null check; an absent
            // key reads as 0 for the ints and long and null for the guid.
            Bundle pzap = intent.getExtras();

            long p1 = pzap.getLong("com.lanrerex.app.vnotes.LONG");
            String pguid = pzap.getString("com.lanrerex.app.vnotes.STRING");
            int pbox = pzap.getInt("com.lanrerex.app.vnotes.Data1");
            int ptype = pzap.getInt("com.lanrerex.app.vnotes.Data2");
            int psize = pzap.getInt("com.lanrerex.app.vnotes.Data3");
            int pstatus = pzap.getInt("com.lanrerex.app.vnotes.Data4");
            int pflags = pzap.getInt("com.lanrerex.app.vnotes.Data5");

            com.lanrerex.vnotes.VnotesService.getInstance().postVnoteChange(p1, pguid, pbox, ptype, psize, pstatus, pflags);
            header_success = true ;
        }
        else
        if ("com.lanrerex.app.vnotes.MIMECHANGED".equals(action))
        {
            Bundle pzap = intent.getExtras();
            long p1 =0;
            String pguid = null;
            int pbox=0, pflags=0;
            int psize=0;

            p1 = pzap.getLong("com.lanrerex.app.vnotes.LONG");
            pguid = pzap.getString("com.lanrerex.app.vnotes.STRING");
            // Data1 carries the mime type and Data2 the status from broadcastMimeChanged, although
            // they land in pbox and psize; they are forwarded unchanged in that positional order.
            pbox = pzap.getInt("com.lanrerex.app.vnotes.Data1");
            String filename = pzap.getString("com.lanrerex.app.vnotes.STRING2");
            psize = pzap.getInt("com.lanrerex.app.vnotes.Data2");
            pflags = pzap.getInt("com.lanrerex.app.vnotes.Data3");
            com.lanrerex.vnotes.VnotesService.getInstance().postVnoteUpdate(p1, pguid, pbox, filename, psize, pflags);

            // The same six values also go to VttService, but only when VTT is enabled in Config.
            if(Config.vttEnabled) {
                VttService.getInstance().postEventRecord(p1, pguid, pbox, filename, psize, pflags);
            }
            header_success = true;
        }
        else
        if ("com.lanrerex.app.vnotes.VMSSETUPDONE".equals(action))
            {
               VttService.getInstance().onVmsSetupDone();
                header_success = true;
            }
            else
        if ("com.lanrerex.app.vnotes.REQVNOTEFILENAME".equals(action))
            {
                // Only Data1 is read, defaulting to 0, and passed unchanged to
                // batchGenerateFilenames.
                int t11 = intent.getIntExtra("com.lanrerex.app.vnotes.Data1", 0);
                com.lanrerex.vnotes.VnotesService.getInstance().batchGenerateFilenames(t11);
                header_success = true ;


            }
            else
        if ("com.lanrerex.app.vnotes.VTTCONTINUEACTIVATION".equals(action))
            {

                String pmdn = intent.getStringExtra("com.lanrerex.app.vnotes.STRING");
                String ppkey = intent.getStringExtra("com.lanrerex.app.vnotes.STRING2");

                VttService.getInstance().onUserInput(pmdn, ppkey);
                header_success = true;
            }
            else
        if ("com.lanrerex.app.vnotes.VTTSUBSCRIBEREQUEST".equals(action))
           {
               // A missing Data1 extra yields plan id 0.
               int planid = intent.getIntExtra("com.lanrerex.app.vnotes.Data1", 0);

               VttService.getInstance().setCurrentPlanId(planid);
               header_success = true;
           }
           else
        if ("com.lanrerex.app.vnotes.VTTUNSUBSCRIBEREQUEST".equals(action))
           {
               VttService.getInstance().onOptInRequested();
               header_success = true;
           }
           else
        if ("com.lanrerex.app.vnotes.VTTCANCELACTIVATION".equals(action))
           {
               VttService.getInstance().onCancel();
               header_success = true;
           }
           else
        if ("com.lanrerex.app.vnotes.VTTUSEROPEN".equals(action))
           {
               VttService.getInstance().retryIfMdnPending();
               header_success = true;
           }
           else
        if ("com.lanrerex.app.vnotes.VTTPOSTGREET".equals(action))
           {
            Bundle zap = intent.getExtras();
            long l = zap.getLong("com.lanrerex.app.vnotes.LONG");
            String pname = zap.getString("com.lanrerex.app.vnotes.STRING");

           VttService.getInstance().setGreetingFile(pname);
               header_success = true;

           }
           else
        if ("com.lanrerex.app.vnotes.VTTSTARTDEACTIVATION".equals(action))
           {
               VttService.getInstance().onOptInConfirmed();
               header_success = true;
           }
           else
        if ("com.lanrerex.app.vnotes.VTTSURVEYDONE".equals(action))
           {
              VttService.getInstance().onSurveyExited();
               header_success = true;
           }
           else
        if ("com.lanrerex.app.vnotes.SETSUBSCRIBERPREFERENCE".equals(action))
           {
               Bundle zap = intent.getExtras();
               VttMailbox mailbox = new VttMailbox();

               mailbox.label = zap.getString("com.lanrerex.app.vnotes.STRING");
               // The LONG extra is narrowed to int, keeping the low 32 bits, so for example
               // 4294967297L becomes 1.
               mailbox.typeCode = (int)zap.getLong("com.lanrerex.app.vnotes.LONG");
               mailbox.value =   zap.getString("com.lanrerex.app.vnotes.STRING2");
               mailbox.notes =   zap.getString("com.lanrerex.app.vnotes.STRING3");

            VttService.getInstance().applyConnectionInfo(mailbox);
            header_success = true;

           }
           else
        if ("com.lanrerex.app.vnotes.VTTPERIODICSURVEY".equals(action))
           {
               Bundle zap = intent.getExtras();
               String pname = zap.getString("com.lanrerex.app.vnotes.STRING");

               VttService.getInstance().logPeriodicSurvey(pname);
               header_success = true;
           }
           else
        if ("com.lanrerex.app.vnotes.VTTUSERINPUTMDN".equals(action))
           {

               Bundle zap = intent.getExtras();
               String pname = zap.getString("com.lanrerex.app.vnotes.STRING");

               VttService.getInstance().submitMdn(pname);
               header_success = true;
           }
           else
        if ("com.lanrerex.app.vnotes.CORESMC_REFRESH_ACTION".equals(action))
           {
               SmsService smcmgr = SmsService.getInstance();
               // SmsService may have no instance; the action still counts as handled when
               // reconnect is skipped.
               if (smcmgr != null) {
                   smcmgr.reconnect();
               }
               header_success = true;
           }
           else
        if ("com.lanrerex.app.vnotes.SENDDATACONSENT".equals(action))
           {

               Bundle zap = intent.getExtras();
               // getBoolean returns false for a missing key, so an intent without the BOOLEAN
               // extra is applied as not agreed.
               boolean agreed = zap.getBoolean("com.lanrerex.app.vnotes.BOOLEAN");
               VttService.getInstance().setNetworkEnabled(agreed);
               header_success = true;
           }
           else
        if ("com.lanrerex.app.vnotes.GETSUBSCRIPTIONSTATUS".equals(action))
           {
               Bundle zap = intent.getExtras();
               boolean freemdn = zap.getBoolean("com.lanrerex.app.vnotes.BOOLEAN");
               String mdn = zap.getString("com.lanrerex.app.vnotes.STRING");
               // A present MDN goes to updateHost; without one the branch calls onRetry instead.
               if (mdn != null) {
                   VttService.getInstance().updateHost(mdn);
               } else {
                   VttService.getInstance().onRetry();
               }

               header_success = true;

           }
           else
        if ("com.lanrerex.app.vnotes.VTTFORCENEVERVTTSTATUS".equals(action))
           {
               VttService.getInstance().reset();
               header_success = true;
           }
           else
        if ("com.lanrerex.app.vnotes.GENERATEWELCOMEVNOTE".equals(action))
           {
               header_success = true;
           }
           else
        if ("com.lanrerex.app.vnotes.VVMFORWARDVOICEMAILTOEMAIL".equals(action))
           {

               Bundle data = intent.getExtras();
               int t11=0, t12=0;
               String pguid = null;
               String str = null ;
               // Both ints default to 0 when absent, and the two strings to null; all four are
               // passed as read to VnoteUtils.forwardVnote.
               t11= data.getInt("com.lanrerex.app.vnotes.Data1",0);
               t12= data.getInt("com.lanrerex.app.vnotes.Data2",0);
               pguid=  data.getString("com.lanrerex.app.vnotes.STRING") ;
               str =   data.getString("com.lanrerex.app.vnotes.STRING2") ;
            
               VnoteUtils.forwardVnote(t11,t12,pguid,str);

           }
            else
        if ("com.lanrerex.app.vnotes.VTTPRIVACYOPTINSTATUS".equals(action))
            {
                Bundle extras = intent.getExtras();
                String strPhoneNumber = extras.getString("com.lanrerex.app.vnotes.STRING");
                String nPrivacyStatus = extras.getString("com.lanrerex.app.vnotes.STRING2");

                // Both values arrive as strings and are passed as received, with no parsing of the
                // privacy status.
                VttService.getInstance().notifyPrivacyUpdate(strPhoneNumber, nPrivacyStatus);
                header_success = true;
            }

        return header_success;
     }

    /**
     * Undoes start: closes vnotes, detaches the VTT UI under the same Config.vttEnabled flag, and
     * removes the listener as the final step. CM_Service must still have an instance here, since
     * removeListener is called without a null check.
     */
    public final void stop() {
        MetricRecord.submit(new CloseMessage());
        com.lanrerex.vnotes.VnotesService.getInstance().closeVnotes();
        MetricRecord.submit(new VnotesCloseRequest());
        if (Config.vttEnabled) {
            MetricRecord.submit(new VttCloseSendCommand());
            VttService.getInstance().detachUi();
            MetricRecord.submit(new VttCloseReplyCommand());
        }

        CM_Service.getInstance().removeListener(this);
    }
}
