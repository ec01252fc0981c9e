/*
 * Shows a read-only list of a vnote's recipients, picked by the "vnote_id" and "vnote_dir" ints
 * taken from saved state or, on first launch, from the intent extras. onCreate wires the OK button
 * and builds the adapter over the recipients vector. Each onResume clears and refills that vector
 * from the vnote cache or from VnoteUtils.loadVnoteDetails, then sorts it and notifies the
 * adapter. A long press opens a context menu that offers to save the pressed entry's address as a
 * contact, and only when VnoteUtils.lookupContact finds none.
 */
package com.lanrerex.app.vnotes;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lanrerex.vnotes.VnoteSnapshot;
import com.lanrerex.integration.app.CM_ListForm;
import com.lanrerex.integration.logging.Logger;

import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the form class used to display a read-only list of recipients of a vnote.
 * 
 */
public class CM_VnoteRecipientsForm extends CM_ListForm implements View.OnClickListener,
        View.OnCreateContextMenuListener {

    /**
     * Shared by onCreateContextMenu, which adds the item, and onContextItemSelected, which
     * dispatches on it.
     */
    private static final int    CTXMNUID_ADD_CONTACT_SAVE = 1;
    /**
     * Built once in onCreate over the recipients vector; onResume refills that vector and then
     * calls notifyDataSetChanged on this adapter.
     */
    private RecipientAdapter    recipientAdapter          = null;
    /**
     * vnoteId and vnoteDir are lookup keys for onResume; they stay 0 when neither saved state nor
     * extras supply them.
     */
    private int                 vnoteId                   = 0;
    private int                 vnoteDir                  = 0;
    /**
     * Raw Vector of Recipient entries, cleared and rebuilt on every onResume.
     */
    private Vector              recipients;
    private RecipientNameComparator recipientComparator;

    private Button              okButton;

    /**
     * Implementation of OnClickListener interface method. This method just handles the
     * okButton being clicked.
     * 
     * @param v
     *            View that triggered the event.
     */
    public void onClick( View v ) {
        if( v == okButton ) {
            finish();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected( MenuItem item ) {
        boolean retVal = false;
        AdapterView.AdapterContextMenuInfo info;

        try {
            // On a failed cast the method returns false, so the selection counts as not handled
            // here.
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch( ClassCastException e ) {
            // Error: This shouldn't happen ever because this should
            // always be on a list item.
            Logger.logError(6, "bad menuInfo" + e, new Object[0]);
            return false;
        }

        // Save current item position
        int itemPosition = info.position;

        switch( item.getItemId() ) {
            case CTXMNUID_ADD_CONTACT_SAVE:
                // The position indexes the same adapter that onCreateContextMenu read when it
                // built the menu.
                Recipient addrInfo = (Recipient) recipientAdapter.getItem(itemPosition);
                VnoteUtils.addToContacts(addrInfo.getAddress(), this);
                // Only the save item is handled; any other id leaves retVal false.
                retVal = true;
                break;
        }

        return retVal;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_vnotes_recipients_form);
        setContentView(R.layout.vnotes_recipients_form);

        // With no saved state, the intent extras are read instead under the same keys.
        if( savedInstanceState == null ) {
            Bundle extras = getIntent().getExtras();
            if( extras != null ) {
                savedInstanceState = extras;
            }
        }

        if( savedInstanceState != null ) {
            // Bundle.getInt returns 0 for a missing key.
            vnoteId = savedInstanceState.getInt("vnote_id");
            vnoteDir = savedInstanceState.getInt("vnote_dir");
        } else {
            Logger.logError(6, "Could not get extras bundle");
        }

        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(this);

        // These guards keep any vector or adapter this instance already holds.
        if( recipients == null ) {
            recipients = new Vector();
        }

        if( recipientAdapter == null ) {
            recipientAdapter = new RecipientAdapter(this.getApplicationContext(), recipients,
                    R.layout.vnotes_recipients_form_list_item, true, false);
        }
        // The comparator is used by the sort at the end of onResume.
        recipientComparator = new RecipientNameComparator(this);
        // This lets a long press on a row reach onCreateContextMenu.
        this.getListView().setOnCreateContextMenuListener(this);
        setListAdapter(recipientAdapter);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
        AdapterView.AdapterContextMenuInfo info;
        boolean foundContactInfo = false;

        try {
            // If the cast fails, no header is set and foundContactInfo stays false, so the save
            // item is still added.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int itemPosition = info.position;
            Recipient addrInfo = (Recipient) recipientAdapter.getItem(itemPosition);

            String address = addrInfo.getAddress();
            if( address != null ) {
                menu.setHeaderTitle(VnoteUtils.normalizeAddress(address));
            }
            // See if we already have this number in our contact list
            if( VnoteUtils.lookupContact(address, null) != null ) {
                foundContactInfo = true;
            }
        } catch( ClassCastException e ) {
            // Error: This shouldn't happen ever because this should
            // always be on a list item.
            Logger.logError(6, "bad menuInfo" + e, new Object[0]);
        }

        // Saving is offered only when lookupContact returned null.
        if( !foundContactInfo ) {
            menu.add(0, CTXMNUID_ADD_CONTACT_SAVE, 0, R.string.menu_save_contact);
        }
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
        @SuppressWarnings("unused")
        RecipientAdapter adapter = recipientAdapter;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reloads the recipient list of the vnote.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Clearing first stops repeated resumes from adding duplicate entries.
        recipients.clear();

        String recipientAddr = "";
        String recipientName = "";

        // check if the vnote is in cache
        PlaybackRequest vRequest = VnoteManager.getVnoteCache(vnoteDir).peekVnote(vnoteId);
        if( vRequest != null ) {
            recipientAddr = vRequest.getRecipientNumber();
            recipientName = vRequest.getRecipientName();
        } else {
            VnoteSnapshot vnoteInfo = VnoteUtils.loadVnoteDetails(this, vnoteDir, vnoteId);
            if( vnoteInfo != null ) {
                recipientAddr = vnoteInfo.getRecipientMdns();
                // In this path recipientName takes the snapshot's email string and recipientAddr
                // takes its mdns string.
                recipientName = vnoteInfo.getRecipientEmails();
            } else {
                // Both strings stay "", so the list is shown empty.
                Logger.logError(6, "No Vnote Info was found for ID: " + vnoteId, new Object[0]);
            }
        }

        if( recipientName != null && recipientName.length() > 0 ) {

            // Comma and space are both delimiters and empty tokens are skipped, so "a, b" yields
            // "a" then "b".
            StringTokenizer st = new StringTokenizer(recipientName, ", ");

            while( st.hasMoreTokens() ) {
                Recipient addr = VnoteUtils.createAddressInfoFromText(st.nextToken());
                recipients.add(addr);
            }
        }

        // Addresses are appended after names; the sort below sets the final order.
        if( recipientAddr != null && recipientAddr.length() > 0 ) {

            StringTokenizer st = new StringTokenizer(recipientAddr, ", ");

            while( st.hasMoreTokens() ) {
                Recipient addr = VnoteUtils.createAddressInfoFromText(st.nextToken());
                recipients.add(addr);
            }

        }

        Collections.sort(recipients, recipientComparator);

        // Without this notify, the list view keeps showing the old rows.
        if( recipientAdapter != null ) {
            recipientAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState(outState);

        // These are the same keys that onCreate reads, so a recreated form reloads the same vnote.
        outState.putInt("vnote_id", vnoteId);
        outState.putInt("vnote_dir", vnoteDir);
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
