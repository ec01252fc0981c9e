/*
 * Lets the user choose which recipients of a vnote get a reply-all. A comma- or space-separated
 * address string, the vnote id and a reply GUID come from saved state or the intent extras.
 * onCreate turns the string into Recipient rows in a multiple-choice list and checks all of them.
 * Every change to the checks (a row click, or select all or none from the menu) calls
 * updateButtonState, which keeps OK enabled only while at least one row is checked. OK joins the
 * checked names with ", ", starts CM_VnoteRecordForm with reply extras, and finishes. onResume
 * registers this activity with VnoteManager and onPause clears that registration.
 */
package com.lanrerex.app.vnotes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanrerex.integration.app.CM_ListForm;
import com.lanrerex.integration.logging.Logger;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Form that allows the user to select which recipients to send their Reply All vnote to
 * 
 * 
 */
public class CM_VnoteReplyAllForm extends CM_ListForm implements View.OnClickListener {

    /**
     * Built once in onCreate; its count is the bound for every loop over checked positions.
     */
    private RecipientAdapter recipientAdapter = null;
    /**
     * Kept in adapter order, so checked position i maps to recipients.get(i) in onClick.
     */
    private Vector          recipients        = null;
    /**
     * Kept so onSaveInstanceState can store it and a recreated form can parse it again.
     */
    private String          recipientAddresses;
    private Button          okButton;
    private Button          cancelButton;
    private int             vnoteId;
    /**
     * Passed unchanged to the record form as "reply_to_guid".
     */
    private String          replyToGuid;

    private void selectAll() {
        // With zero recipients this loop does nothing and updateButtonState leaves OK disabled.
        for( int i = 0; i < recipientAdapter.getCount(); i++ ) {
            this.getListView().setItemChecked(i, true);
        }
        updateButtonState();
    }

    /**
     * Enables the OK button only while at least one recipient is checked.
     */
    private void updateButtonState() {
        boolean enableButton = false;
        ListView lv = this.getListView();

        // SparseBooleanArray.get returns false for positions never set, so unchecked rows read as
        // false.
        SparseBooleanArray imp = lv.getCheckedItemPositions();

        for( int i = 0; i < lv.getCount(); i++ ) {
            if( imp.get(i) ) {
                enableButton = true;
            }
        }

        okButton.setEnabled(enableButton);
    }

    /**
     * This method handles a click on either the OK or cancel buttons. The cancel button simply
     * finishes the form. The OK button opens the record form to reply to the checked recipients.
     * 
     * @param v
     *            The view that triggered this event.
     */
    public void onClick( View v ) {
        if( v == okButton ) {
            SparseBooleanArray checked = getListView().getCheckedItemPositions();
            String names = "";
            // Example: rows A, B and C with A and C checked build "A, C, ", which the trim below
            // turns into "A, C".
            for( int i = 0; i < recipientAdapter.getCount(); i++ ) {
                boolean isChecked = checked.get(i);
                if( isChecked ) {
                    names = names.concat(((Recipient) recipients.get(i)).getName() + ", ");
                }
            }
            // This drops the trailing separator; with nothing checked, names stays "".
            if( names.endsWith(", ") ) {
                names = names.subSequence(0, names.length() - 2).toString();
            }

            Intent recordIntent = new Intent(this, CM_VnoteRecordForm.class);
            // The extras name the vnote and GUID being replied to and who to address, and ask the
            // record form to start recording. finish() then closes this picker.
            recordIntent.putExtra("record_form_display_mode", 100);
            // set the vnote Id that we are replying to
            recordIntent.putExtra("reply_vnoteid", vnoteId);
            recordIntent.putExtra("reply_to_guid", replyToGuid);
            recordIntent.putExtra("reply_to_name", names);
            recordIntent.putExtra("auto_record", true);
            startActivity(recordIntent);
            finish();
        } else if( v == cancelButton ) {
            finish();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_vnotes_reply_all_form);
        setContentView(R.layout.vnotes_reply_all_form);

        // This uses the same fallback as a first launch: read the intent extras when there is no
        // saved state.
        if( savedInstanceState == null ) {
            Bundle extras = getIntent().getExtras();
            if( extras != null ) {
                savedInstanceState = extras;
            }
        }

        if( savedInstanceState != null ) {
            // A missing key gives null, which TextUtils.isEmpty below treats as empty, so the list
            // ends up empty.
            recipientAddresses = savedInstanceState.getString("recip_addr");
            vnoteId = savedInstanceState.getInt("reply_vnoteid");
            replyToGuid = savedInstanceState.getString("reply_to_guid");

        } else {
            Logger.logError(6, "Could not get extras bundle");
        }

        ListView lv = this.getListView();
        lv.setFocusable(true);
        // Multiple choice mode lets getCheckedItemPositions track a check for each row.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        if( recipientAdapter == null ) {

            String recip = recipientAddresses;

            Vector recipientList = new Vector();

            if( !TextUtils.isEmpty(recip) ) {

                StringTokenizer st = new StringTokenizer(recip, ", ");

                while( st.hasMoreTokens() ) {
                    Recipient contactInfo = VnoteUtils.createAddressInfoFromText(st.nextToken());

                    recipientList.add(contactInfo);
                }
            }

            recipients = recipientList;

            recipientAdapter = new RecipientAdapter(this.getApplicationContext(), recipients,
                    R.layout.vnotes_recipients_form_list_item_checked, true, true);
            // The adapter is attached before selectAll runs, so getCount reflects the parsed
            // recipients.
            setListAdapter(recipientAdapter);
        }

        // Default state
        selectAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View,
     * int, long)
     */
    @Override
    protected void onListItemClick( ListView l, View v, int position, long id ) {
        // A click can change the checks, so the OK button state is worked out again.
        updateButtonState();
    }

    /**
     * Method from Activity Class. Handles a selection by the user from the Menu.
     * 
     * @param item
     *            Item that the user selected.
     * @return the result of the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch( item.getItemId() ) {
            // These ids match the items added in onPrepareOptionsMenu: FIRST selects all rows,
            // FIRST + 1 selects none.
            case Menu.FIRST:
                selectAll();
                break;

            case Menu.FIRST + 1: {
                int size = recipientAdapter.getCount();
                for( int i = 0; i < size; i++ ) {
                    this.getListView().setItemChecked(i, false);
                }
                updateButtonState();
            }
                break;
        }
        // The superclass result is returned even when the item was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the registration made in onResume.
        VnoteManager.getInstance().setActivity(null, 0);
    }

    /**
     * Shows "Select none" when all recipients are checked, otherwise "Select all".
     * 
     * @param menu
     *            Menu to display.
     * @return always true.
     */
    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        MenuItem item;
        int size = recipientAdapter.getCount();
        boolean allSelected = true;

        SparseBooleanArray imp = this.getListView().getCheckedItemPositions();

        // allSelected starts true, so an empty list counts as all selected and the menu shows
        // "Select none".
        for( int i = 0; i < size; i++ ) {
            if( !imp.get(i) )
                allSelected = false;
        }
        super.onPrepareOptionsMenu(menu);
        // Clearing leaves a single toggle item each time the menu is prepared.
        menu.clear();

        if( allSelected ) {
            item = menu.add(0, Menu.FIRST + 1, 0, R.string.menu_select_none);
            item.setIcon(R.drawable.ic_menu_deselect);
        } else {
            item = menu.add(0, Menu.FIRST, 0, R.string.menu_select_all);
            item.setIcon(R.drawable.ic_menu_select);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with VnoteManager while it is in the foreground.
        VnoteManager.getInstance().setActivity(this, 11);
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        // These are the keys onCreate reads, so a recreated form rebuilds the same list, GUID and
        // vnote id.
        outState.putString("recip_addr", recipientAddresses);
        outState.putInt("reply_vnoteid", vnoteId);
        outState.putString("reply_to_guid", replyToGuid);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
