/*
 * Forwards an existing text vnote to new recipients by building a draft vnote from it and sending
 * that draft. onCreate reads its ids and flags from the saved state or the launching intent and
 * builds the views. The first onResume with no draft creates the draft row, copies the forwarded
 * vnote's sender, uri, timestamp and file details into it, and loads the text into the view.
 * Checkbox toggles write the status straight into the draft, and the send button checks the
 * from-name preference before filling in sender and recipients and sending. Numeric dialog ids tie
 * onClick, onResult2 and sendVnote to the dialogs built in onCreateDialog.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrerex.app.customui.CM_ImageButton;
import com.lanrerex.app.customui.CM_RecipientEditor;
import com.lanrerex.app.customui.CM_TwoLineCheckedTextView;
import com.lanrerex.integration.app.CM_Form;
import com.lanrerex.integration.app.ProviderUris;
import com.lanrerex.integration.app.VnotesServiceManager;
import com.lanrerex.integration.database.DbColumns;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileStreams;
import com.lanrerex.integration.holders.IntRef;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 * Receives button and checkbox clicks through View.OnClickListener, from-name dialog outcomes
 * through onResult2, and picked addresses through onAddress.
 */
public final class CM_VnoteTextForwardForm
	extends CM_Form
    implements View.OnClickListener, FromNameDialogListener, AddressCallback, ProviderUris, DbColumns
{
	private CM_TwoLineCheckedTextView urgentCheckbox;
	private CM_TwoLineCheckedTextView privateCheckbox;
	private CM_ImageButton contactsButton;
	private Button sendButton;
	private Button cancelButton;
	private CM_RecipientEditor recipientEditor;
	private TextView vnoteTextView;
	/**
	 * The urgent and privacy flags are kept in fields as well as in the checkboxes, so a layout
	 * rebuild or a saved instance state can put the checkboxes back.
	 */
	private boolean urgent;
	private boolean privacy;
	/**
	 * Becomes true only after sendDraft succeeds; onDestroy uses it to tell a sent draft from an
	 * abandoned one.
	 */
	private boolean sent = false;
	private String filename = null;
	/**
	 * Directory code of the vnote being forwarded. The value 5 makes file access use the external
	 * storage vnote folder, and the value 3 makes onStart and onStop call applySendState.
	 */
	private int forwardDir = 0;
	/**
	 * Must be positive, or onCreate finishes with result 7.
	 */
	private int forwardVnoteId = 0;
	/**
	 * Id of the draft row; 0 means onResume has not created it yet.
	 */
	private int vnoteId = 0;
	private int orientation = Configuration.ORIENTATION_UNDEFINED;
	private String recipientEditString = "";
	
    /**
     * Assigned in onCreate; onBackPressed and sendVnote dereference it, so neither may run before
     * onCreate.
     */
    private ToastHelper sendDialogHelper = null;

    private final View.OnFocusChangeListener focusListener = new ForwardFocusListener(this);
    private final TextWatcher textWatcher = new ForwardTextWatcher2(this);
	
	/**
	 * Reached from the send button once a from name is stored, or from onResult2 action 0. A
	 * failed send shows dialog 3 and leaves the form open so the user can retry.
	 */
	private void sendVnote()
	{
		// When the editor rejects the entered text, dialog 7 reports invalid recipients and
		// nothing is written.
		if(recipientEditor.isTextChangeAllowed())
		{
			String addresses = recipientEditor.getRecipientAddresses();
            String mdns = recipientEditor.getRecipientText();
            
            // add recipient mdns to list of recent recipients
            Vector recipientList = recipientEditor.getRecipientList();

            // Every recipient's mdn is recorded before the single saveRecipients call, so the
            // recent list is stored once per send.
            RecentRecipients mc = VnoteManager.getInstance().getRecentList();
            for(int i = 0; i < recipientList.size(); i++)
            {
            	mc.addRecipient(((Recipient)recipientList.get(i)).getMdn(), false);
            }
            mc.saveRecipients();

			// get from name
			ContentValues cv = new ContentValues();
			// The formatted default address is used only when the preference has no from name.
			String fromName = VnoteUtils.formatPhoneNumber(VnoteUtils.getDefaultAddress());
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			fromName = pref.getString("preference_from_name",fromName);
			cv.put("sender_name", fromName);
			cv.put("recipient_emails", addresses);
			cv.put("recipient_mdns", mdns);
			VnoteUtils.updateVnote(this,vnoteId,cv);
			
			if(VnoteUtils.sendDraft(this,vnoteId) == false)
			{
				showDialog(3);
			}
			else
			{
	            // Set before finish so that onDestroy does not treat this draft as unsent.
	            sent = true;
				String name = "";
				Vector recipients = recipientEditor.getRecipientList();
				// Two recipients give the multiple_recipients text; one recipient with a null name
				// gives its mdn; no recipients leave the name empty.
				if(recipients.size() > 1)
					name = getString(R.string.multiple_recipients);
				else if(recipients.size() == 1)
				{
					name = ((Recipient)recipients.get(0)).getName();
					if(name == null)
						name = ((Recipient)recipients.get(0)).getMdn();
				}
				
	            sendDialogHelper.showAppMessage(this, String.format(getString(R.string.dialog_message_send_vnote), name));
	            sendDialogHelper.show();
	            
	            finish();
			}
		}
		else
		{
			showDialog(7);
		}
	}

	/**
	 * Called with the current orientation; an unchanged orientation leaves the existing views and
	 * their contents alone.
	 */
	private void loadLayout(int orientation)
	{
		// Views are rebuilt only when the orientation really changes. The first call always builds
		// them, because onCreate sets the field to ORIENTATION_UNDEFINED before the call.
		if(orientation != this.orientation)
		{
			this.orientation = orientation;
			
			// setContentView replaces every view, so each field below is looked up again and its
			// listener attached again.
			setContentView(R.layout.vnotes_text_forward_form);
	
			sendButton = (Button)findViewById(R.id.sendButton);
			sendButton.setOnClickListener(this);
	
			cancelButton = (Button)findViewById(R.id.cancelButton);
			cancelButton.setOnClickListener(this);
	
			contactsButton = (CM_ImageButton)findViewById(R.id.contactsButton);
			contactsButton.setBackgroundResource(R.drawable.btn_media_player);
			contactsButton.setOnClickListener(this);
			
            // urgency checkbox
			urgentCheckbox = (CM_TwoLineCheckedTextView)findViewById(R.id.urgentCheckbox);
			urgentCheckbox.setTitleText(getString(R.string.rec_option_urgency_text));
			urgentCheckbox.setSummaryText(getString(R.string.rec_option_urgency_subtext));
			urgentCheckbox.setIconResource(R.drawable.ic_vvm_urgent);
			urgentCheckbox.setOnClickListener(this);
			// The checkbox takes the state from the field, because the new view starts without it.
			urgentCheckbox.setChecked(urgent);
	
            // privacy checkbox
			privateCheckbox = (CM_TwoLineCheckedTextView)findViewById(R.id.privateCheckbox);
			privateCheckbox.setTitleText(getString(R.string.rec_option_privacy_text));
			privateCheckbox.setSummaryText(getString(R.string.rec_option_privacy_subtext));
			privateCheckbox.setIconResource(R.drawable.ic_vvm_private);
			privateCheckbox.setOnClickListener(this);
			privateCheckbox.setChecked(privacy);
	
			recipientEditor = (CM_RecipientEditor)findViewById(R.id.recipientEdit);
			recipientEditor.setAdapter(new RecipientSuggestionAdapter(this));
			// The same final watcher and focus listener instances are reused on every rebuild.
			recipientEditor.addTextChangedListener(textWatcher);
			recipientEditor.setOnFocusChangeListener(focusListener);
			
			vnoteTextView = (TextView)findViewById(R.id.text);
		}
	}
	
	/**
	 * Looks only at the raw text length, so any text at all enables sending; sendVnote checks the
	 * recipients again through isTextChangeAllowed.
	 */
	final void updateSendButton()
	{
        // enable send button only if recipients were entered
        if(recipientEditor.getText().length() > 0)
        {
        	sendButton.setEnabled(true);
        }
        else
        {
        	sendButton.setEnabled(false);
        }
	}
	
	/**
	 * A null address is ignored. Otherwise the address is appended followed by ", ", and a
	 * separator is inserted first when the text is neither empty nor already ends in a comma. For
	 * example, "a@x" plus "b@y" gives "a@x, b@y, ".
	 */
	private void addRecipient(String rec)
	{
		if(rec != null)
		{
			String str = recipientEditor.getText().toString();
			if(str.length() > 0 && !str.endsWith(", ") && !str.endsWith(","))
			{
				recipientEditor.append(", ");
			}
			recipientEditor.append(new String(rec + ", "));
			updateTitle();
		}
	}
	
    /**
     * Builds a title of the form "Name <address>" for each recipient, separated by ", ". A
     * recipient without a name appears as " <address>" with a leading space.
     */
    final void updateTitle()
    {
        StringBuilder sb = new StringBuilder();
        Vector recipients = recipientEditor.getRecipientList();
        Iterator i = recipients.iterator();
        while (i.hasNext())
        {
            Recipient r = (Recipient)i.next();
            // if the recipient has a name, show in form
            if(r.hasName())
                sb.append(r.getName());

            // show email address always
            sb.append(" <").append(r.getAddress()).append(">").append(", ");
        }

        if (sb.length() > 0)
        {
            // Removes the trailing ", " added after the last recipient; for example "Ann <a@x>, "
            // becomes "Ann <a@x>".
            sb.delete(sb.length()-2, sb.length());
            setTitle(sb.toString());
        }
        else
        {
            // With no recipients, the form title goes back to the default.
            setTitle(getString(R.string.title_vnotes_forward_form));
        }
    }
	
	/**
	 * Returns false for a null filename or on any exception, and in both cases the view text is
	 * left unchanged. The file is read from internal storage unless forwardDir is 5, in which case
	 * it comes from the vnote folder on external storage.
	 */
	private boolean loadVnoteText(String filename)
	{
		boolean done = false;
		if(filename != null)
		{
			try
			{			
				FileInputStream is = null;
				String dir = null;
				if(forwardDir == 5)
					dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + VnoteUtils.getVnoteFolderName();			
				if(dir == null)
					is = FileStreams.openInternalInput(filename);
				else
					is = FileStreams.openInputStream(dir,filename);
				int length;
				if(dir == null)
					length = (int)FileStreams.internalFileLength(filename);
				else
					length = (int)FileStreams.fileLength(dir,filename);
				// The buffer is sized from the reported file length, cast to int, plus one byte.
				byte[] em = new byte[length + 1];
				is.read(em);
				is.close();
				
				// The bytes are decoded with the platform default charset.
				String text = new String(em); 
				vnoteTextView.setText(text);
				done = true;
			}
			catch(Exception ex)
			{
				DebugLog.error(6, "Exception in getVnoteText: " + ex, new Object[0]);
			}
		}
		return done;
	}

	/**
	 * Rebuilds the whole status from both flags every time, so turning one flag off keeps the
	 * other. Urgent gives 8192 and private gives 0x100, so both together give 8192 | 256 = 8448.
	 */
	private void saveStatus()
	{
		ContentValues cv = new ContentValues();
		int status = 0;
		if(urgent)
			status = 8192;
		if(privacy)
			status |= 0x100;
		cv.put("status", status);
		VnoteUtils.updateVnote(this, vnoteId, cv);
	}	
	
    @Override
    public final void onAddress(String address)
    {
    	addRecipient(address);
    }

	/**
	 * Action 0 sends the draft, action 1 shows dialog 5, action 2 removes dialog 4, and any other
	 * value is ignored.
	 */
	@Override
	public final void onResult2(int action)
    {
		switch(action)
		{
			case 0:
				sendVnote();
				break;
			case 1:
				showDialog(5);
				break;
			case 2:
				// removeDialog discards the cached instance, so the next showDialog(4) builds a
				// new FromNameDialog through onCreateDialog.
				removeDialog(4);
				break;
			default:
				break;
		}
    }

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		// Only request code 1 is handled, and its result Uri is turned into an address; an empty
		// or null address is ignored.
		switch(requestCode)
		{
			case 1:
				if(resultCode == RESULT_OK) // Check if there's any error
				{
					// Only reached with RESULT_OK, where the code expects data to carry the Uri.
					Uri uri = data.getData();
					String address = VnoteUtils.getAddressFromContactUri(this,uri);
					
					if(address != null && address.length() > 0)
					{
						addRecipient(address);
					}
				}
				break;
		}
	}
	
    @Override
    public final void onBackPressed()
    {
        // Closes the send message when it is showing; otherwise the form finishes.
        if(sendDialogHelper.isShowing())
            sendDialogHelper.cancel();
        else
            finish();
    }
    
	@Override
	public final void onClick(View v)
	{
		// With no stored from name, dialog 4 asks for one, and sending continues through
		// onResult2.
		if(v == sendButton)
		{
			String fromName;
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			fromName = pref.getString("preference_from_name","");
			if(fromName == null || fromName.length() == 0)
			{
				showDialog(4);
			}
			else
				sendVnote();
		}
		else if(v == cancelButton)
			showDialog(9);
		else if(v == contactsButton)
			VnoteUtils.pickContact(this);
		else if(v == urgentCheckbox)
		{
			// The new checked state is read from the view and saved to the draft at once, so the
			// status in the database follows each toggle.
			urgent = urgentCheckbox.isChecked();
			saveStatus();
		}
		else if(v == privateCheckbox)
		{
			privacy = privateCheckbox.isChecked();
			saveStatus();
		}
	}
	
	/**
	 * Copies the editor text before loadLayout because a rebuild replaces the editor, then puts
	 * the text, the checkbox states and the vnote text back into the views.
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	
	    recipientEditString = recipientEditor.getText().toString();
	    
		loadLayout(newConfig.orientation);
		
		recipientEditor.setText(recipientEditString);
		recipientEditor.requestFocus();
		urgentCheckbox.setChecked(urgent);
		privateCheckbox.setChecked(privacy);
		if(filename != null)
			loadVnoteText(filename);

        updateSendButton();
	}

	@Override
	public final boolean onContextItemSelected(MenuItem aItem)
	{
		switch (aItem.getItemId())
		{
		// Item 100000 opens the recent recipients list, with this activity passed as the callback.
		case 100000:
			VnoteUtils.showRecentList(this, this);
			return true;
		}

		return false;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		setTitle(R.string.title_vnotes_forward_form);
	
		// get bundle data
		Bundle extras;
		// A saved state bundle takes priority over the intent extras when the activity is
		// recreated.
		if(savedInstanceState != null)
			extras = savedInstanceState;
		else
			extras = getIntent().getExtras();
	
		if(extras != null)
		{
			urgent = extras.getBoolean("urgency");
			privacy = extras.getBoolean("privacy");
			forwardDir = extras.getInt("forward_vnotedir");
			forwardVnoteId = extras.getInt("forward_vnoteid");
			vnoteId = extras.getInt("vnoteid");
			filename = extras.getString("filename");
			// The restored orientation is reset before loadLayout so that the views are always
			// built on create.
			orientation = extras.getInt("orientation");
			recipientEditString = extras.getString("recipientEditString");
		}

        // Needed before any send or back handling, both of which use the helper.
        sendDialogHelper = VnoteManager.getPreferenceHelper();
	
		Configuration config = getResources().getConfiguration();
		orientation = Configuration.ORIENTATION_UNDEFINED;
		loadLayout(config.orientation);
		
		// Finishes with result 7 when no vnote to forward was supplied, after the layout has
		// already been built.
		if(forwardVnoteId <= 0)
		{
			setResult(7);	
			finish();
		}
	}
	
	/**
	 * Ids outside 3, 4, 5, 6, 7 and 9 return null.
	 */
	@Override
	protected final Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch(id)
		{
			case 7:
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_cannot_send)
					.setMessage(R.string.dialog_message_invalid_recipients)
					.setPositiveButton(R.string.dialog_button_ok, null)
					.create();
				break;
			case 3:
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_error)
					.setMessage(R.string.dialog_message_error_send_vnote)
					.setPositiveButton(R.string.dialog_button_ok, null)
					.create();
				break;
			case 9:
				dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.dialog_title_discard))
					.setMessage(R.string.dialog_message_confirm_rec_discard)
					.setPositiveButton(R.string.dialog_button_ok, new ForwardFinishClickListener(this))
					.setNegativeButton(R.string.dialog_button_cancel, null)
					.create();
				break;
			case 4:
				dialog = new FromNameDialog(this, this);
				break;
			case 5:
				dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.dialog_title_attention))
					.setMessage(R.string.dialog_message_vnote_error_from_name_length)
					.setPositiveButton(R.string.dialog_button_ok, new ForwardShowDialogClickListener(this))
					.create();
				break;
			case 6:
				dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.dialog_title_attention))
				.setMessage(R.string.dialog_message_vnote_error_from_name_not_saved)
				.setPositiveButton(R.string.dialog_button_ok, null)
				.create();
				break;
		}
		return dialog;
	}

	@Override
	protected final void onDestroy()
	{
		super.onDestroy();
		
		// if vnote was never sent
		if ( isFinishing() && (sent == false) && (vnoteId > 0) )
		{
			VnoteUtils.isVnoteInDir(getApplicationContext(), vnoteId, 0);
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent evt)
	{
		// Consumes the back key press and asks for discard confirmation instead of closing
		// straight away.
		if((evt.getAction() == KeyEvent.ACTION_DOWN) && (evt.getKeyCode() == KeyEvent.KEYCODE_BACK))
		{
			showDialog(9);
			return true;
		}
		else
		return super.onKeyDown(keyCode, evt);
	}

	@Override
	protected final void onPause()
	{
		super.onPause();

		// Clears the activity that onResume registered with VnoteManager.
		VnoteManager.getInstance().setActivity((Activity) null,0);
	}

	@Override
	protected final void onResume()
	{
		super.onResume();
		
		// Registers this form with VnoteManager under code 10 while it is in the foreground.
		VnoteManager.getInstance().setActivity(this,10);

		recipientEditor.requestFocus();
		
		// if message has not yet been created
		if ( vnoteId == 0 )
		{
			boolean success = false;
			IntRef integer = new IntRef( (byte)0 );
			
			ContentValues cv = new ContentValues();
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String sender = pref.getString("preference_from_name",null);
			
			// The do/while(false) block lets each failed step break out after setting its result
			// code: 3 when there is no room, 6 when a row or its MIME data fails, 7 when the
			// source vnote is missing and 9 when it is not text.
			do
			{
				// ensure there is room for a new vnote
				if(! VnoteUtils.hasLineSpace())
				{
					setResult(3);
					finish();
					break;
				}			
				
				// add unsent vnote row
				vnoteId = VnoteUtils.createVnote(this, sender, recipientEditor.getRecipientAddresses(), recipientEditor.getRecipientText(), "", "", integer);
		        
				// if row not generated, fail
				if(vnoteId == 0)
				{
					DebugLog.error(6, "row could not be generated", new Object[0]);
					setResult(6);
					finish();
					break;
				}
	
				// get relevant forward details
				String[] columns = {"sender_email", "sender_mdn", "uri", "sent_timestamp", "guid", "file_size", "file_type", "filename_only"};
				Cursor cursor = VnoteUtils.queryVnote(this,forwardDir,forwardVnoteId,columns);
				if ( cursor == null || !cursor.moveToFirst() )
				{
					if ( cursor != null )
					{
						cursor.close();
					}
					DebugLog.error(6, "no vnote entry found to forward", new Object[0]);
					setResult(7);
					finish();
					break;
				}
	
				// get relevant vnote details
				String previousSender = cursor.getString(0);
				String msisdn = cursor.getString(1);
				String uri = cursor.getString(2);
				long sentTime = cursor.getLong(3);
				String forwardToId = cursor.getString(4);
				int length = cursor.getInt(5);
				int vnoteFileType = cursor.getInt(6);
				filename = cursor.getString(7);
				cursor.close();
				
				// current functionality only allows forwarding of text vnotes
				if ( vnoteFileType != 1 )
				{
					DebugLog.error(6, "Vnote is not text " + forwardVnoteId, new Object[0]);
					setResult(9);
					finish();
					break;
				}
	
				// vnote kept on external storage
				if ( forwardDir == 5 )
				{			
					// attempt to generate MIME vnote file
					IntRef mimeResult = new IntRef( (byte)0 );
					VnoteUtils.saveVnoteFiles(forwardVnoteId, vnoteId, mimeResult);
					if ( mimeResult.value != 0 )
					{
						DebugLog.error(6, "MIME row could not be generated", new Object[0]);
						setResult(6);
						finish();
						break;
					}
					uri = "";
				}
				// else, attempt to generate MIME vnote file
				else if ( !VnoteUtils.saveMimeInfo(this, vnoteId, filename, vnoteFileType, 0, length) )
				{
					DebugLog.error(6, "MIME row could not be generated", new Object[0]);
					setResult(6);
					finish();
					break;
				}
	
				// update message details
				if ( msisdn != null && msisdn.length() > 0 )
				{
					sender = msisdn;
				}
				else if ( previousSender != null && previousSender.length() > 0 )
				{
					sender = previousSender;
				}
				else
				{
					sender = "";
				}
				cv.put("previous_sender", sender);
				cv.put("uri", uri);
				cv.put("sent_timestamp", sentTime);
				cv.put("forward_to_guid", forwardToId);
				VnoteUtils.updateVnote(this, vnoteId, cv);
				success = true;
			}
			while ( false );
	
			// if an issue occurred
			if ( !success )
			{
				// After a failure the form is already finishing, so text loading and the send
				// button update are skipped.
				return;
			}
		}
		
		// if a vnote filename is available to load
		if ( filename != null )
		{		
			loadVnoteText(filename);
		}
	
        updateSendButton();
	}
	
	@Override
	protected final void onSaveInstanceState(Bundle outState)
	{
		// Writes the same keys that onCreate reads, so the ids and flags survive recreation and
		// the draft is not created twice.
		outState.putBoolean("urgency", urgent);
		outState.putBoolean("privacy", privacy);
		outState.putString("recipients", recipientEditor.getText().toString());
		outState.putInt("forward_vnotedir", forwardDir);
		outState.putInt("forward_vnoteid", forwardVnoteId);
		outState.putInt("vnoteid", vnoteId);
		outState.putString("filename", filename);
		outState.putInt("orientation", orientation);
		outState.putString("recipientEditString", recipientEditor.getText().toString());
	}
	
	@Override
	protected final void onStart()
	{
		super.onStart();
		
		// Stays 0 unless applySendState sets it, so vnotes in any directory other than 3 always
		// continue.
		IntRef safeFlag = new IntRef((byte) 0);

		if (forwardDir == 3)
		{
			// set safe flag for given vnote
			VnotesServiceManager.getInstance();
			// Marks the forwarded vnote with state 3 while the form is visible; a nonzero flag
			// closes the form.
			VnotesServiceManager.applySendState(forwardVnoteId, 3, safeFlag);
			DebugLog.debug(6, "VnoteSetSafe" + forwardVnoteId + safeFlag.value);
		}
		
		if(safeFlag.value == 0)
		{
	        updateTitle();
	        updateSendButton();
		}
		else
			finish();
	}
	
	@Override
	protected final void onStop()
	{
		super.onStop();
		
		if (forwardDir == 3)
		{
			// reset safe flag for last vnote, if any
			IntRef safeFlag = new IntRef((byte) 0);
			VnotesServiceManager.getInstance();
			// Passing 0 for both the vnote and the state resets what onStart applied.
			VnotesServiceManager.applySendState(0, 0, safeFlag);
			DebugLog.debug(6, "VnoteSetSafe" + forwardVnoteId + " " + safeFlag.value);
		}
	}
}
