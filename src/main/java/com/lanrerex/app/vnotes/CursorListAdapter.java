/*
 * Supplies list rows from a cursor of vnote records. newView builds each row and stores its child
 * views in a ListItemHolder tag. bindView reads the cursor row into a VnoteSnapshot, fills a
 * PlaybackRequest from VnoteCache (or loads it by record id), and lets that request paint the
 * holder. When the context is a CM_VnoteLazyLoadForm, photo taps become playback requests on it.
 * After the base adapter handles a content change, the optional Refreshable is told to refresh.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.content.res.Resources;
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
import com.lanrerex.vnotes.VnoteSnapshot;
import com.lanrerex.integration.logging.Logger;

public final class CursorListAdapter extends ResourceCursorAdapter implements View.OnClickListener {
    private Context context;
    private Refreshable contentChangeListener;
    private boolean emptyViewEnabled = true;
    private int itemLayoutId = R.layout.vnotes_inbox_list_item;
    private int itemMode;
    private boolean loading = false;
    /**
     * Host form for playback taps. It is null unless the context is a CM_VnoteLazyLoadForm, and
     * then onClick does nothing.
     */
    private CM_VnoteLazyLoadForm lazyLoadForm = null;
    private boolean useCustomView = false;

    public CursorListAdapter(Context ctx, int mode) {
        super(ctx, R.layout.vnotes_inbox_list_item, null);
        this.context = ctx;
        this.useCustomView = false;
        // useCustomView was just set false, so only the context's type decides this. A matching
        // form gets one updateAvailability call here.
        if (this.useCustomView || !(this.context instanceof CM_VnoteLazyLoadForm)) {
            this.lazyLoadForm = null;
        } else {
            this.lazyLoadForm = (CM_VnoteLazyLoadForm) this.context;
            this.lazyLoadForm.updateAvailability();
        }
        this.itemMode = mode;
    }

    public final void setContentChangeListener(Refreshable listener) {
        this.contentChangeListener = listener;
    }

    @Override
    public final void bindView(View view, Context ctx, Cursor cursor) {
        try {
            // The tag must be the ListItemHolder set by newView, so only views built there may be
            // bound.
            ListItemHolder holder = (ListItemHolder) view.getTag();
            VnoteSnapshot event = VnoteUtils.readInboxRow(cursor);
            PlaybackRequest info = new PlaybackRequest();
            // The cache is tried first. Only when fillVnoteInfo returns false is the record loaded
            // by id, using this adapter's mode, into the same info.
            if (!VnoteCache.fillVnoteInfo(ctx, event, info)) {
                VnoteCache.loadVnoteInfo(ctx, event.getRecordId(), this.itemMode, info);
            }
            info.bindView(holder, this.context, this.lazyLoadForm);
        } catch (Exception e) {
            Logger.logInfo(6, "Failed bindView in during Inbox renedering vnote info, Reason[" + e + "]");
            e.printStackTrace();
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Any non-null convertView is reused as is. Every row is bound with the adapter's stored
        // context rather than the parent's.
        Cursor c = (Cursor) getItem(position);
        View v = convertView;
        if (v == null) {
            v = newView(this.context, c, parent);
        }
        bindView(v, this.context, c);
        return v;
    }

    @Override
    public final boolean isEmpty() {
        // While both loading and emptyViewEnabled are true, the list reports non-empty so the
        // empty view stays hidden. Otherwise the cursor decides.
        if (!this.loading || !this.emptyViewEnabled) {
            return super.isEmpty();
        }
        return false;
    }

    @Override
    public final View newView(Context ctx, Cursor cursor, ViewGroup parent) {
        View view;
        if (this.useCustomView) {
            view = new CheckableFrameLayout(ctx, this.itemLayoutId);
        } else {
            view = super.newView(ctx, cursor, parent);
        }
        ListItemHolder holder = new ListItemHolder();
        holder.container = (RelativeLayout) view.findViewById(R.id.listItem);
        holder.nameText = (TextView) view.findViewById(R.id.name);
        holder.summaryText = (TextView) view.findViewById(R.id.summaryText);
        holder.timeText = (TextView) view.findViewById(R.id.summaryTime);
        holder.dateText = (TextView) view.findViewById(R.id.msgDateTime);
        holder.photoView = (ImageView) view.findViewById(R.id.photo);
        // Photo taps come back to onClick, which acts only when the photo's tag holds a
        // PlaybackRequest.
        holder.photoView.setOnClickListener(this);
        holder.playPauseView = (ImageView) view.findViewById(R.id.play_pause);
        holder.playableView = (CM_PlayableView) view.findViewById(R.id.play_info);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.inline_progress);
        // Layouts without inline_progress skip this block. Layouts with it must also contain
        // listItem and inline_progress_framelayout, or the lookups below return null and throw.
        if (holder.progressBar != null) {
            ProgressBar progressBar = holder.progressBar;
            Resources resources = this.context.getResources();
            VnoteManager.getInstance();
            progressBar.setProgressDrawable(resources.getDrawable(VnoteManager.getResourceIdAttr(this.context, 110, R.drawable.progress_bar_inline)));
            // Match the progress frame's height to the measured list item
            holder.container.measure(0, 0);
            FrameLayout fn = (FrameLayout) view.findViewById(R.id.inline_progress_framelayout);
            ViewGroup.LayoutParams params = fn.getLayoutParams();
            // measure(0, 0) passes an unspecified spec both ways, so this is the container's
            // preferred height; a new row has not been laid out yet.
            params.height = holder.container.getMeasuredHeight();
            fn.setLayoutParams(params);
        }
        view.setTag(holder);
        return view;
    }

    @Override
    public final void onClick(View v) {
        Object item = v.getTag();
        // A null tag, a tag of another type, or a missing form means the tap is ignored.
        if (this.lazyLoadForm != null && item != null && (item instanceof PlaybackRequest)) {
            this.lazyLoadForm.startPlaybackFor((PlaybackRequest) item);
        }
    }

    @Override
    protected final void onContentChanged() {
        Logger.logInfo(6, "onContentChanged");
        super.onContentChanged();
        Logger.logInfo(6, "onContentChanged done");
        if (this.contentChangeListener != null) {
            this.contentChangeListener.refresh();
        }
    }
}
