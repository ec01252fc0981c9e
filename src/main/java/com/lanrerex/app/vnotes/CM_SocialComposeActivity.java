/*
 * Drives a screen where the user dictates a post by speech recognition, edits it, and sends it to
 * Twitter (statusMode 1) or Facebook (statusMode 2). Spoken results are collected in postText,
 * which refreshViews copies into the editor. composeState and whether the editor is empty decide
 * labels, icons and which buttons are enabled, and the start/send button acts according to the
 * label it currently shows. Login and posting go through SocialShareManager, with which the
 * activity is registered as a listener between onStart and onStop so that onEvent, onError and
 * onAuthorized can be called. Outcomes are forwarded to a handler as delayed messages with codes
 * 100 to 104, and all of these are removed on pause and destroy.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrerex.app.customui.CM_Button;
import com.lanrerex.integration.app.CM_Form;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CM_SocialComposeActivity extends CM_Form implements View.OnClickListener, SocialEventListener {
	
	/**
	 * Collected post text. refreshViews writes it into the editor, and hasText, back handling and
	 * the discard and start over buttons test it rather than the editor.
	 */
	protected StringBuilder postText = new StringBuilder();
	/**
	 * Holds 0 start, 1 prompting, 2 composing or 3 complete, as read by refreshViews and
	 * setControlsEnabled; onResume picks 0 for empty text and 2 otherwise.
	 */
	protected int composeState;
	
	private CM_Button startOrSendButton = null;
	private Button discardButton = null;
	private Button startOverButton = null;
	private Button addMoreButton = null;
	EditText transcribedEditField = null;
	private TextView summaryText = null;
	private ImageView statusIcon = null;
	private CM_Button statusButton = null;
	
	/**
	 * Created by onCreateDialog for id 3 and kept so that dismissProgress can close it when the
	 * service answers.
	 */
	protected ProgressDialog progressDialog = null;
	/**
	 * Set once in onCreate from whether any activity answers the speech recognition intent;
	 * onResume uses it to choose between the normal flow and the unavailable dialog.
	 */
	private boolean speechAvailable = false;

	// 1 = Twitter, 2 = Facebook
	protected int statusMode = -1;
	/**
	 * True from onCreate until the first onPause; onResume posts its login status messages only
	 * while it is true.
	 */
	private boolean isActive = false;
	
	/**
	 * Receives codes 100 to 104 sent by this class; cancelPendingMessages lists the same codes, so
	 * any new code must be added there too.
	 */
	Handler handler = new SocialComposeHandler(this);
	private TextWatcher textWatcher = new ComposeTextWatcher(this);
	
	
	/**
	 * Copies postText into the editor with the cursor at the end, then derives the service icon,
	 * summary and login label, applies the layout for composeState, and lets updateSendButton set
	 * the final start/send label. For example, statusMode 2 with empty text gives the Facebook
	 * icon and the transcription summary, because the empty check replaces the status summary.
	 */
	final void refreshViews(){
	
		String receivedText = postText.toString();
		int iconResourceId = R.drawable.button_twitter;
		int summaryResourceId = R.string.send_button_summary_twitter_post;
		String statusUsername = "";

		if (transcribedEditField != null){
			transcribedEditField.setText(receivedText);
			transcribedEditField.setSelection(receivedText.length());
		}
		
		// Read back from the editor after the copy, so the label logic below sees exactly what is
		// displayed.
		String editText = (transcribedEditField != null) ? transcribedEditField.getText().toString() : "";
				
		if(2 == statusMode){
			iconResourceId = R.drawable.button_facebook;
			summaryResourceId = R.string.send_button_summary_facebook_status;
		}		
		
		//If text in editor is empty
		if(TextUtils.isEmpty(editText)){
			summaryResourceId = R.string.start_button_summary_transcription;
		}
		
		// A service shows the user's name only when its session is valid (Facebook) or credentials
		// exist (Twitter) and a stored name is non-empty; otherwise the login prompt is shown, and
		// tapping the status button then starts a login in onClick.
		if(2 == statusMode){			
			if (SocialShareManager.getInstance2().getFacebook().isSessionValid()){
				SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);
	  	        String userid=sp.getString("preference_facebook_name", "");
	  	        if (!TextUtils.isEmpty(userid)){
	  	        	statusUsername = String.format(getString(R.string.username_facebook_status),userid);
	  	        }
	  	        else{
	  	        	statusUsername = getString(R.string.login_to_facebook);
	  	        }
				
			}
			else{
	        	statusUsername = getString(R.string.login_to_facebook);		        	
			}
		}
		else if(1 == statusMode) {
			if (SocialShareManager.getInstance2().hasCredentials()){
				SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);
	  	        String screen_name=sp.getString("preference_twitter_user_screen_name", "");
	  	        if (!TextUtils.isEmpty(screen_name)){
	  	        	statusUsername = String.format(getString(R.string.username_twitter),screen_name);
	  	        }
	  	        else{
	  	        	statusUsername = getString(R.string.login_to_twitter);
	  	        }				
			}
			else{
	        	statusUsername = getString(R.string.login_to_twitter);		        	
			}
		}
		
		// States 1 and 3 hide the summary; any value outside 0 to 3 changes nothing here, but
		// updateSendButton still runs.
		switch(composeState){
			case 0: // start
				statusButton.setText(statusUsername);
				statusIcon.setImageResource(iconResourceId);
				summaryText.setVisibility(View.VISIBLE);
				summaryText.setText(summaryResourceId);
				startOrSendButton.setText(R.string.button_start);
				transcribedEditField.setFocusable(true);
				break;
			
			case 1: // prompting
				statusButton.setText(statusUsername);
				statusIcon.setImageResource(iconResourceId);
				summaryText.setVisibility(View.GONE);
				startOrSendButton.setText(R.string.button_start);
				transcribedEditField.setFocusable(true);
				break;
				
			case 2: // composing
				statusButton.setText(statusUsername);
				statusIcon.setImageResource(iconResourceId);
				summaryText.setVisibility(View.VISIBLE);
				summaryText.setText(summaryResourceId);
				startOrSendButton.setText(R.string.button_send);
				transcribedEditField.setFocusable(true);
				break;
				
			case 3: // complete
				statusButton.setText(statusUsername);
				statusIcon.setImageResource(iconResourceId);
				summaryText.setVisibility(View.GONE);
				summaryText.setText(R.string.start_button_summary_transcription);
				startOrSendButton.setText(R.string.button_start);
				transcribedEditField.setFocusable(true);
				break;
		}
		
		// Runs after the switch, so its label overrides the one set per state: text present means
		// Send, empty means Start with the microphone icon.
		updateSendButton(editText);
	}
	
	/**
	 * Keeps the start/send button, start over, add more and summary consistent with whether
	 * editText is empty. It does not read composeState, so it gives the same result in every
	 * state.
	 */
	void updateSendButton(String editText) {		
		
		int summaryResourceId = R.string.send_button_summary_twitter_post;
		
		if(2 == statusMode){
			summaryResourceId = R.string.send_button_summary_facebook_status;
		}
		
		//If text in editor is empty
		if(TextUtils.isEmpty(editText)){
			summaryResourceId = R.string.start_button_summary_transcription;
		}
				
		// Enabling start over and add more here overrides setControlsEnabled, so these two buttons
		// follow the text rather than the state.
		if (!TextUtils.isEmpty(editText)){
			startOrSendButton.setText(R.string.button_send);
			startOrSendButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			startOverButton.setEnabled(true);
			addMoreButton.setEnabled(true);
			
			summaryText.setText(summaryResourceId);
		}
		else{
			Drawable microphone = getResources().getDrawable(R.drawable.ic_btn_speak_now);
			startOrSendButton.setCompoundDrawablesWithIntrinsicBounds(microphone, null, null, null);
			startOrSendButton.setText(R.string.button_start);
			startOverButton.setEnabled(false);
			addMoreButton.setEnabled(false);
			
			summaryText.setText(summaryResourceId);
		}
		
	}
	
	/**
	 * Enables buttons for a state without touching labels. Discard stays enabled in every state,
	 * and start/send is disabled only in state 3. Unknown states leave all buttons as they are,
	 * and the result is always true.
	 */
	boolean setControlsEnabled(int nextState){
		switch(nextState){
		
			case 0: // start
				startOrSendButton.setEnabled(true);
				startOverButton.setEnabled(false);
				addMoreButton.setEnabled(false);
				discardButton.setEnabled(true);
				break;
				
			case 1: // prompting
				startOrSendButton.setEnabled(true);
				startOverButton.setEnabled(false);
				addMoreButton.setEnabled(false);
				discardButton.setEnabled(true);
				break;
				
			case 2: // composing
				startOrSendButton.setEnabled(true);
				startOverButton.setEnabled(true);
				addMoreButton.setEnabled(true);
				discardButton.setEnabled(true);
				break;
				
			case 3: // complete
				startOrSendButton.setEnabled(false);
				startOverButton.setEnabled(false);
				addMoreButton.setEnabled(false);
				discardButton.setEnabled(true);
				break;
		}
		return true;
	}
	
	/**
	 * Picks the prompt shown by the speech recognizer; any mode other than 1 or 2, including the
	 * initial -1, gets the default title.
	 */
	final String getPromptTitle(){
		String result;
		
		switch(statusMode) {
			case 1:
				result = getString(R.string.title_talk_to_create_twitter_post);
				break;
				
			case 2:
				result = getString(R.string.title_talk_to_create_facebook_status);
				break;
				
			default:
				result = getString(R.string.title_talk_to_create_default_post);
				break;
		}
		
		return result;
	}

	/**
	 * Queues code 102 one minute (1000*60 ms) ahead, carrying the action in arg1 (1 for a Twitter
	 * post, 2 for a Facebook status); dismissProgress removes it if the service answers first.
	 */
	private void scheduleTimeout(int action){
		Message timeoutMessage = new Message();
		timeoutMessage.what = 102;
		timeoutMessage.arg1 = action;
		handler.sendMessageDelayed(timeoutMessage,1000*60);	
	}
	
	// Starts the login flow of the current social service
	static void startLogin(CM_SocialComposeActivity activity) {
		// Request code 15 matches the Twitter case in onActivityResult; modes other than 1 and 2
		// start no login.
		if (activity.statusMode == 2) {
			SocialShareManager.getInstance2().authorizeFacebook(activity);
		}
		else if (activity.statusMode == 1) {
			SocialShareManager.getInstance2().startOAuthLoginForResult(activity, 15);
		}
	}
	
	/**
	 * Asks for a single free-form result with the given prompt under request code 11, which
	 * onActivityResult handles, and switches the controls to the prompting state as soon as the
	 * recognizer is launched.
	 */
	void startSpeechRecognition(String promptTitle){
		Intent speechRecogIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		speechRecogIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		speechRecogIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptTitle);
		speechRecogIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, new Integer(1));
		
		startActivityForResult(speechRecogIntent, 11);
		setControlsEnabled(1);
	}
	
	private boolean hasText(){
		return !TextUtils.isEmpty(postText.toString());
	}
	
	/**
	 * Removes every code this class sends; the hasMessages checks only skip removals that would
	 * find nothing.
	 */
	private void cancelPendingMessages(){
		if (null != handler){
	        if (handler.hasMessages(100)){
	        	handler.removeMessages(100);
	        }
	        if (handler.hasMessages(101)){
	        	handler.removeMessages(101);
	        }
	        if (handler.hasMessages(102)){
	        	handler.removeMessages(102);
	        }
	        if (handler.hasMessages(103)){
	        	handler.removeMessages(103);
	        }
	        if (handler.hasMessages(104)){
	        	handler.removeMessages(104);
	        }
	       
		}
	}
	
	// Clears both the collected text and the editor
	static void clearPostText(CM_SocialComposeActivity activity) {
		// Both must be cleared, because refreshViews would otherwise copy the old postText back
		// into the editor.
		activity.postText.delete(0, activity.postText.length());
		activity.transcribedEditField.setText("");
	}
	
	/**
	 * Clearing code 102 first stops the one-minute timeout from firing after the post has been
	 * answered. The dialog is dismissed only if it was created and is still showing.
	 */
	final void dismissProgress(){
		if (null != handler){
			if (handler.hasMessages(102)){
				handler.removeMessages(102);
			}
		}
		if (null != progressDialog){
			if(progressDialog.isShowing())
				progressDialog.dismiss();
		}		
	}
	
	/**
	 * Updates only the status button from stored names, without checking the session as
	 * refreshViews does. Modes other than 1 and 2, or a missing button, leave the button
	 * unchanged.
	 */
	final void updateUsernameLabel(){
    	switch (statusMode) {
		
			case 1:
				if(!(statusButton == null)){
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		  	        String screen_name = sp.getString("preference_twitter_user_screen_name", "");
		  	        if (!TextUtils.isEmpty(screen_name)){
		  	        	String loggedinText = String.format(getString(R.string.username_twitter),screen_name);
		  	        	statusButton.setText(loggedinText);
		  	        }
		  	        else{
		  	        	statusButton.setText(R.string.login_to_twitter);
		  	        }
				}
				
				break;
				
			case 2:
				if(!(statusButton == null)){
					SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);
		  	        String userid = sp.getString("preference_facebook_name", "");
		  	        if (!TextUtils.isEmpty(userid)){
		  	        	String loggedinText = String.format(getString(R.string.username_facebook_status),userid);
		  	        	statusButton.setText(loggedinText);
		  	        }
		  	        else{
		  	        	statusButton.setText(R.string.login_to_facebook);
		  	        }
				}
				break;
		}
	}
	
	
	
	/**
	 * Success callback: closes the progress dialog and, for mode 1 or 2 only, records the mode as
	 * pending and posts code 100 after 150 ms. That message carries the mode in arg1, and arg2 is
	 * 101 for Twitter or 100 for Facebook. Other modes only dismiss the dialog.
	 */
	@Override
	public final void onEvent(int statusMode) {
    	Logger.logError(6, "onSocialStatusUpdateDone StatusMode " + statusMode, new Object[0]);
    	dismissProgress();
    	
    	if( (statusMode == 1) || (statusMode == 2) ){
    		SocialShareManager.setPendingCode(statusMode);
			if (null != handler){
				int messageId = statusMode == 1 ? 101 : 100;
				Message socialStatusSuccess = new Message();
				socialStatusSuccess.what = 100;
				socialStatusSuccess.arg1 = statusMode;
				socialStatusSuccess.arg2 = messageId;
				handler.sendMessageDelayed(socialStatusSuccess,150);
			}
    	}
	}
	
	/**
	 * Error callback: only the values 102 and 103 in the first argument are forwarded. Each is
	 * sent as code 101 after 150 ms, with that value in arg1 and the error's own code in arg2; any
	 * other value is only logged.
	 */
	@Override
	public final void onError(int statusMode, TwitterError statusError) {
    	Logger.logError(6, "onSocialStatusUpdateError StatusMode " + statusMode, new Object[0]);	
    	if((statusMode == 103) || (statusMode == 102)){
			if (null != handler){
				Message socialStatusError = new Message();
				socialStatusError.what = 101;
				socialStatusError.arg1 = statusMode;
				socialStatusError.arg2 = statusError.code;
				handler.sendMessageDelayed(socialStatusError,150);
			}    		
    	}
    }

	/**
	 * Sends a Twitter status. Empty text is logged and dropped, and more than 140 characters opens
	 * dialog 5. A missing login starts OAuth under request code 15 instead of posting; otherwise
	 * the progress dialog and timeout start before postStatus. For example, a 141-character
	 * message never reaches the login check.
	 */
	public final void postMessage(String msg){
		if(TextUtils.isEmpty(msg)){
			Logger.logError(6,"post message is empty", new Object[0]);
			return ;
		}
		if(msg.length() > 140){
			showDialog(5);
			return;
		}
		
		if (!SocialShareManager.getInstance2().hasCredentials()){
			SocialShareManager.getInstance2().startOAuthLoginForResult(this,15);
		}
		else{
			showDialog(3);
			scheduleTimeout(1);
			SocialShareManager.getInstance2().postStatus(this,msg);   
		}		
	}

	/**
	 * runOnUiThread runs the runnable at once when already on the UI thread and posts it to that
	 * thread otherwise, so its work always happens on the main thread.
	 */
	@Override
	public final void onAuthorized() {
    	Logger.logError(6, "onSocialStatusOAuthSuccess StatusMode 2", new Object[0]);
    	
    	runOnUiThread(new DelayedMessageRunnable(this));
    	
	}	
	
	/** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {       
		// Request codes are 10 from Facebook authorization, 11 from startSpeechRecognition and 15
		// from the Twitter OAuth login; the superclass still receives every result afterwards.
		switch (requestCode) {
			case 10: // Facebook OAuth
				if(resultCode == RESULT_OK)	{
					Logger.logInfo(6,"ACTIVITY_RESULT_FACEBOOK_OAUTH");
					SocialShareManager.getInstance2().getFacebook().authorizeCallback(requestCode, resultCode, data);
				}
				break;
			case 11: // voice recognition
				if (resultCode == RESULT_OK) {
					// oldIdx is the editor length before the result, and the cursor position
					// decides where the words go. With "hello world" (length 11) and the cursor at
					// 5, the words are inserted at index 5 of postText; with the cursor at 11 they
					// are appended. The editor is refilled from postText when refreshViews runs in
					// the onResume that follows.
					int oldIdx = transcribedEditField.getText().length();
					ArrayList<String> voiceResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					String userSaid = VnoteUtils.joinStrings(voiceResults);
					Logger.logInfo(6,"VOICE_RECOGNITION_INTENT",("VOICE_RECOGNITION_INTENT " + userSaid));			
					if (!TextUtils.isEmpty(userSaid)){
						int newIdx = transcribedEditField.getSelectionStart();
						if (oldIdx != newIdx){
							postText.insert(newIdx, userSaid);
						}
						else{
							postText.append(userSaid);	
						}						
					}
				}
				break;
			case 15: // Twitter OAuth
				if (resultCode == RESULT_OK) {
					try{
						String oauthVerifier = "";
						// A null Intent leaves the verifier empty, so the blank check below skips
						// the token update.
						if (data != null ){
							oauthVerifier = data.getExtras().getString("oauth_verifier");
						}
						
						if (!StringUtil.isBlank(oauthVerifier)) { 
		    				SocialShareManager.getInstance2().updateAccessToken(oauthVerifier);
		    				updateUsernameLabel();
		    				// Posts code 103, the same code onResume sends when a session exists,
		    				// 50 ms later.
		    				if (null != handler) {
		    					handler.sendEmptyMessageDelayed(103,50);
		    				}
		    				
						}    				
					}
					catch (Exception e) {
						// Any failure, such as an Intent without extras making getString fail, is
						// only logged, and the result still reaches the superclass.
						Logger.logInfo(6,"Exception in onActivityResult ");
					}
				}
				else if (resultCode == RESULT_CANCELED) {
					Logger.logInfo(6,"Twitter login activity cancelled ");
				}
				break;
				
		}
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Dispatches by view id. Discard and start over ask for confirmation through dialogs 1 and 2
	 * only when postText has text. With no text, discard finishes at once and start over resets
	 * the controls and prompts again.
	 */
	@Override
	public void onClick(View currentView) {	
		if(currentView.getId() == R.id.btn_addMore){
			startSpeechRecognition(getPromptTitle());
		}
		else if(currentView.getId() == R.id.btn_discard){
			if(!hasText())
				finish();
			else
				showDialog(1);
		}
		else if(currentView.getId() == R.id.btn_start_over){
			if(!hasText()){
				setControlsEnabled(0);
				startSpeechRecognition(getPromptTitle());
			}
			else
				showDialog(2);
		}
		else if(currentView.getId() == R.id.btn_start_or_send){			
			// The label is this button's state: refreshViews and updateSendButton set it to Start
			// or Send, so comparing it to those strings picks recording or sending. An empty label
			// does nothing.
			String actionText = ((CM_Button)currentView).getText().toString();
			if(TextUtils.isEmpty(actionText))
				return;
			if(actionText.equals(getString(R.string.button_start)))
				startSpeechRecognition(getPromptTitle());
			else if(actionText.equals(getString(R.string.button_send))){				
				// Facebook sending requires postText to be non-empty but sends the editor's text;
				// the progress dialog and timeout start only when postFacebookStatus returns true.
				if(2 == statusMode){
					if(hasText() && (transcribedEditField != null)){
						String editText = transcribedEditField.getText().toString();
						if(SocialShareManager.getInstance2().postFacebookStatus(this,editText)){
							showDialog(3);
							scheduleTimeout(2);
						}
					}						
				}
				else if(1 == statusMode){
					if ((transcribedEditField != null)) {
						String msg = transcribedEditField.getText().toString();
						if(!TextUtils.isEmpty(msg))
							postMessage(msg);
					}					
				}
			}				
		}
		else if(currentView.getId() == R.id.status_button){
			switch (statusMode) {
			case 1:
				if (!SocialShareManager.getInstance2().hasCredentials()){
					SocialShareManager.getInstance2().startOAuthLoginForResult(this,15);
				}				
				break;
			case 2:
				if (!SocialShareManager.getInstance2().getFacebook().isSessionValid()) {
					SocialShareManager.getInstance2().authorizeFacebook(this);	
				}
				break;
			}			
		}
		
	}
	
	/** {@inheritDoc} */
	@Override
    public void onCreate(Bundle savedInstanceState) {		
        // Binds views and listeners, restores statusMode and checks whether a speech recognizer is
        // installed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vnotes_social_compose_layout);
        startOrSendButton = (CM_Button)findViewById(R.id.btn_start_or_send);
        startOrSendButton.setOnClickListener(this);	
        startOrSendButton.setBackgroundResource(R.drawable.btn_call_htc);
        statusButton = (CM_Button)findViewById(R.id.status_button);
        statusButton.setOnClickListener(this);	
        statusButton.setBackgroundResource(R.drawable.btn_status_username);
        discardButton = (Button)findViewById(R.id.btn_discard);
        discardButton.setOnClickListener(this);
        startOverButton = (Button)findViewById(R.id.btn_start_over);
        startOverButton.setOnClickListener(this);	
        addMoreButton = (Button)findViewById(R.id.btn_addMore);
        addMoreButton.setOnClickListener(this);	
        statusIcon = (ImageView)findViewById(R.id.status_text_to_editor);
        transcribedEditField = (EditText)findViewById(R.id.transcribed_edit_textfield);
        summaryText = (TextView)findViewById(R.id.button_Summary);
        transcribedEditField.addTextChangedListener(textWatcher);
        
        // Falls back to the launching intent's extras when the saved state lacks "status_mode".
        // Extras without it yield 0, which matches neither service; without extras the mode stays
        // -1.
        if (null == savedInstanceState || !savedInstanceState.containsKey("status_mode"))	{
			Bundle extras = getIntent().getExtras();
			savedInstanceState = extras;
		}
        if(savedInstanceState != null){
        	statusMode = savedInstanceState.getInt("status_mode");
        }
        
        // Check to see if a recognition activity is present
        PackageManager pm = getPackageManager();
        // The query passes no flags. An empty or null list means no recognizer, which disables the
        // three action buttons and makes onResume show dialog 4.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        boolean flag = activities != null ? activities.size() != 0 : false;
        startOrSendButton.setEnabled(flag);
        startOverButton.setEnabled(flag);
        addMoreButton.setEnabled(flag);
        speechAvailable = flag;
        isActive = true;
    }
	/** {@inheritDoc} */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are built here once per id and reused by later showDialog calls. Ids not
        // listed below come from VnoteDialogManager.
        Dialog dialog;

        switch (id) {

	        case 1: // discard message
	            dialog = new AlertDialog.Builder(this)
	                    .setIcon(android.R.drawable.ic_dialog_alert)
	                    .setTitle(R.string.dialog_title_discard_message)
	                    .setMessage(R.string.dialog_message_discard_message)
	                    .setPositiveButton(R.string.dialog_button_discard_message, new ExitDialogListener(this))
	                    .setNegativeButton(R.string.dialog_button_cancel, null)
	                    .create();
	            break;
	            
	        case 2: // start over
	        	dialog = new AlertDialog.Builder(this)
	                    .setIcon(android.R.drawable.ic_dialog_alert)
	                    .setTitle(R.string.dialog_title_start_over)
	                    .setMessage(R.string.dialog_message_start_over)
	                    .setPositiveButton(R.string.dialog_button_start_over, new ClearConfirmListener(this))
	                    .setNegativeButton(R.string.dialog_button_cancel, null)
	                    .create();
	        	break;
	        	
	        case 5: // Twitter message too long
	        	dialog = new AlertDialog.Builder(this)
	                    .setIcon(android.R.drawable.ic_dialog_alert)
	                    .setTitle(R.string.dialog_title_attention)
	                    .setPositiveButton(R.string.dialog_button_ok, new TruncateTextListener(this))
	                    .setNegativeButton(R.string.dialog_button_cancel, null)
	                    .setMessage(R.string.twitter_message_too_long)	                    
	                    .create();
	        	break;
	        	
     	    // The message depends on statusMode when the dialog is first built, since later
     	    // showDialog(3) calls reuse it. Key presses while it shows go to ProgressKeyListener.
     	    case 3: // status update progress
                int resourceId = (statusMode == 2) ? R.string.dialog_message_facebook_status : 
                	R.string.dialog_message_twitter_status;
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setTitle(getString(R.string.dialog_title_please_wait));
                this.progressDialog.setIndeterminate(true); 
                this.progressDialog.setMessage(getString(resourceId));
                progressDialog.setOnKeyListener(new ProgressKeyListener(this));
                dialog = this.progressDialog;
                break;  
	            
	        case 4: // speech recognition unavailable
		    	dialog = new AlertDialog.Builder(this)
	        	.setIcon(android.R.drawable.ic_dialog_alert)
	        	.setTitle(R.string.dialog_title_speech_intent_error)
	        	.setMessage(R.string.dialog_message_speech_intent_error)
	        	.setPositiveButton(R.string.dialog_button_speech_intent_ok, new CloseDialogListener(this))
	        	.create();
				break;
	        
	        
	        default:
	        	// This includes id 123, which onPrepareDialog then gives an OK button.
	        	dialog = VnoteDialogManager.getInstance().createDialog(this, id, null);
	    
        }

        return dialog;
	}
    
	/** {@inheritDoc} */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued codes here keeps the handler from delivering them after the activity is
        // gone.
        cancelPendingMessages();
    }
	
	/** {@inheritDoc} */
	@Override
    public boolean onKeyDown(int keyCodeVal, KeyEvent keyEvent){

        // Back is consumed (the method returns true). With text, dialog 1 asks before discarding;
        // without text, the activity finishes. Other keys go to the superclass.
        switch (keyEvent.getAction()) {
	        case KeyEvent.ACTION_DOWN:
	            switch (keyEvent.getKeyCode()) {
		            case KeyEvent.KEYCODE_BACK:
		                if (hasText()) {
		                    showDialog(1);
		                } else {
		                    finish();
		                }
		                return true;
	            }
        }

        return super.onKeyDown(keyCodeVal, keyEvent);
    }
	
	/** {@inheritDoc} */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		
		if (uri != null && uri.toString().startsWith("voicemail://tweet")) {
			String oauthVerifier = uri.getQueryParameter("oauth_verifier");
			Logger.logInfo(6,"onNewIntent");
			SocialShareManager.getInstance2().updateAccessToken(oauthVerifier);
			updateUsernameLabel();
			if (null != handler) {
				handler.sendEmptyMessageDelayed(103,50);
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onPause() {		
		super.onPause();
		// Cleared here and not set again in onResume, so the login status messages are sent only
		// on the resume that follows creation. Queued messages are dropped while the activity is
		// paused.
		isActive = false;
		cancelPendingMessages();	
	}
	
	/** {@inheritDoc} */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        // Runs on every showDialog call after the dialog is created. Only id 123 is adjusted,
        // getting an OK button with LogoutConfirmListener.
        switch (id) {
		        case 123:
		            ((AlertDialog) dialog).setButton(getString(R.string.dialog_button_ok), new LogoutConfirmListener(this));
		            break;
        }
    }
	
	/** {@inheritDoc} */
	@Override
	protected void onResume() {		
		super.onResume();
		if (speechAvailable) {
			// Empty postText means start state 0; anything else means composing state 2. For
			// example, after a spoken result is added, the following onResume picks 2 and the
			// button reads Send.
			composeState = (TextUtils.isEmpty(postText.toString())) ? 0 : 2;
			setControlsEnabled(composeState);	
			refreshViews();	
			
			// Counts as logged in when Twitter credentials exist or the Facebook session is valid.
			// Code 103 is sent in that case and 104 otherwise, both after 50 ms.
			final boolean statusEnabled = ((statusMode == 1 && SocialShareManager.getInstance2().hasCredentials()) ||
					  (statusMode == 2 && SocialShareManager.getInstance2().getFacebook().isSessionValid()));
			
			if (statusEnabled && isActive) {
				handler.sendEmptyMessageDelayed(103,50);
			}
			else if(isActive) {
				handler.sendEmptyMessageDelayed(104,50);
			}
		} else {
			// Without a recognizer the controls go to state 3, which leaves only discard enabled,
			// and dialog 4 is shown.
			setControlsEnabled(3);	
			showDialog(4);	
		}
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onStart(){
		super.onStart();
		// Registered only while started, and removed again in onStop.
		SocialShareManager.addListener(this);
	}
	@Override
	protected void onStop(){
		super.onStop();
		SocialShareManager.removeListener(this);		
	}
	
}
