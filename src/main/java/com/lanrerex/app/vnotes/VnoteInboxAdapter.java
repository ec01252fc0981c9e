/*
 * Cursor-backed list adapter for vnote inbox rows. newView inflates or builds each row and caches
 * its child views in a VnoteViewHolder tag. bindView reads the cursor row into a VnoteSnapshot,
 * fills a VnoteListItemBinder from VnoteCache or loads it on a miss, and lets the binder draw the
 * row. getView creates or reuses a view and always rebinds it. When the context is a
 * CM_VnoteLazyLoadForm, the form receives adapter-created and photo-click callbacks, and an
 * optional Refreshable is told when the content changes.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lanrerex.app.customui.CM_PlayableView;
import com.lanrerex.app.customui.CheckableFrameLayout;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.vnotes.VnoteSnapshot;

public final class VnoteInboxAdapter extends ResourceCursorAdapter implements View.OnClickListener
{
    /**
     * Starts with a null cursor, so the adapter reports no rows until a cursor is set through the
     * usual CursorAdapter methods.
     */
    public VnoteInboxAdapter(Context mcontext, int dirid) {
        super(mcontext, R.layout.vnotes_inbox_list_item, null);
        showEmptyState = true;
        isLoading = false;
        useCustomView = false;
        lazyLoadForm = null;
        itemLayoutRes = R.layout.vnotes_inbox_list_item;
        context = mcontext;
        useCustomView = false;
        dirId = dirid;
        // useCustomView is false at this point, so the branch depends only on whether the context
        // is a CM_VnoteLazyLoadForm.
        if(useCustomView || !(context instanceof CM_VnoteLazyLoadForm))
        {
            lazyLoadForm = null;
        } else
        {
            lazyLoadForm = (CM_VnoteLazyLoadForm)context;
            // The form is notified during construction, before any cursor is attached.
            lazyLoadForm.onAdapterCreated();
        }
    }

    /**
     * Optional. When set, it is refreshed after every content change handled in onContentChanged.
     */
    public void setRefreshable(Refreshable refreshable)
    {
        this.refreshable = refreshable;
    }

    /**
     * Any exception is logged and swallowed, so a failing row keeps whatever was bound before the
     * failure and the list keeps drawing.
     */
    public void bindView(View view, Context context1, Cursor cursorPosition)
    {
        try
        {
            // The tag is the VnoteViewHolder stored by newView.
            VnoteViewHolder holder = (VnoteViewHolder)view.getTag();
            VnoteSnapshot inboxVnoteData = VnoteUtils.readInboxRow(cursorPosition);            
            VnoteListItemBinder binder = new VnoteListItemBinder();
            // Only on a miss is the full vnote loaded into the same binder, keyed by the row's
            // record id and this adapter's directory id.
            if(!VnoteCache.copyVnoteFields(inboxVnoteData,binder)){
            	// could not find the vnote data in cache
            	VnoteCache.loadVnote(context1, inboxVnoteData.getRecordId(), dirId, binder);
            }
            // The binder gets the adapter's own context, not the context1 argument.
            binder.bindView(view, holder, context, lazyLoadForm);
        }
        catch(Exception e)
        {
            DebugLog.log(6, "Failed bindView in during Inbox renedering vnote info, Reason[" + e + "]");
            e.printStackTrace();
        }
    }

    /**
     * Overrides CursorAdapter's getView: getItem moves the cursor to position i, a new view is
     * made only when none is offered for reuse, and bindView runs every time.
     */
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        Cursor cursor = (Cursor)getItem(i);
        View retValue;
        if(view == null)
        {
            retValue = newView(context, cursor, viewgroup);
        } else
        {
            retValue = view;
        }
        bindView(retValue, context, cursor);
        return retValue;
    }

    /**
     * While loading with the empty state enabled, the adapter claims to be non-empty, which keeps
     * an empty view hidden. Otherwise the cursor's row count decides.
     */
    public boolean isEmpty()
    {
        return isLoading && showEmptyState ? false : super.isEmpty();
    }

    /**
     * Each view gets a fresh holder with its child views looked up once, so bindView avoids
     * repeated findViewById calls.
     */
    public View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        View view;
        if(useCustomView)
        {
           view = ((View) (new CheckableFrameLayout(context, itemLayoutRes)));
        } else
        {
            view = super.newView(context, cursor, viewgroup);
        }
        VnoteViewHolder holder = new VnoteViewHolder();
        holder.nameView = (TextView)view.findViewById(R.id.name);
        holder.summaryView = (TextView)view.findViewById(R.id.summaryText);
        holder.dateTimeView = (TextView)view.findViewById(R.id.msgDateTime);
        holder.photoView = (ImageView)view.findViewById(R.id.photo);
        // photoView is used without a null check, so every item layout must contain R.id.photo.
        // Its clicks come back to this adapter's onClick.
        holder.photoView.setOnClickListener(this);
        holder.playPauseView = (ImageView)view.findViewById(R.id.play_pause);
        holder.playInfoView = (CM_PlayableView)view.findViewById(R.id.play_info);
        holder.progressBar = (ProgressBar)view.findViewById(R.id.inline_progress);
        // Only layouts with an inline progress bar get the drawable and the overlay sizing. Such
        // layouts must also contain listItem and inline_progress_framelayout.
        if(holder.progressBar != null)
        {
            holder.progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.progress_bar_inline));
            // match the progress overlay height to the measured list item height
            RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.listItem);
            // measure(0,0) passes UNSPECIFIED for both dimensions, so the measured height is the
            // row's natural height with no parent constraint.
            rl.measure(0,0);
            FrameLayout fl = (FrameLayout)view.findViewById(R.id.inline_progress_framelayout);
            ViewGroup.LayoutParams params = fl.getLayoutParams();
            params.height = rl.getMeasuredHeight();
            // setLayoutParams is needed so the changed height is applied and a new layout pass is
            // requested.
            fl.setLayoutParams(params);
        }
        view.setTag(holder);
        return view;
    }

    /**
     * The click reaches the form only when a lazy-load form exists and the clicked view's tag is a
     * VnoteListItemBinder. Any other tag, or none, is ignored.
     */
    public void onClick(View forView)
    {
        Object object = forView.getTag();
        if(lazyLoadForm != null && object != null && (object instanceof VnoteListItemBinder))
            lazyLoadForm.onPhotoClick((VnoteListItemBinder)object);
    }

    /**
     * The base class handles the change first, and the Refreshable is notified only after it
     * returns.
     */
    protected void onContentChanged()
    {
        DebugLog.log(6, "onContentChanged");
        super.onContentChanged();
        DebugLog.log(6, "onContentChanged done");
        if(refreshable != null)
            refreshable.refresh();
    }

    /**
     * Together with showEmptyState, makes isEmpty report false.
     */
    private boolean isLoading;
    /**
     * Chooses CheckableFrameLayout over the inflated resource in newView. The constructor sets it
     * false.
     */
    private boolean useCustomView;
    /**
     * Layout given to CheckableFrameLayout. It is the same layout the superclass inflates.
     */
    private int itemLayoutRes;
    private Context context;
    private Refreshable refreshable;
    /**
     * Non-null only when the construction context is a CM_VnoteLazyLoadForm.
     */
    private CM_VnoteLazyLoadForm lazyLoadForm;
    private boolean showEmptyState;
    /**
     * Directory id passed to VnoteCache.loadVnote on cache misses.
     */
    private int dirId;
}
