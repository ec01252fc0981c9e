/*
 * Builds the vnote list rows. Counts and ids come from the VnoteCache, while getItem moves the
 * separately set cursor to the row. getView reuses rows through a VnoteViewHolder and lets the
 * cache's binder for that position fill them, or draws a loading placeholder when none is ready.
 * Photo taps come back to onClick and go on to the lazy form when one was captured.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrerex.app.customui.CM_PlayableView;
import com.lanrerex.app.customui.CheckableFrameLayout;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class VnoteListAdapter extends BaseAdapter implements View.OnClickListener {
    private boolean useCustomItemView = false;
    /**
     * Set from the manager's time format by reloadPreferences and 0 until then.
     */
    private int layoutMode = 0;
    private boolean needsRefresh = true;
    /**
     * Non-null only when the context is a CM_VnoteLazyLoadForm and custom item views are off. It
     * is passed to each bind and receives photo clicks.
     */
    private CM_VnoteLazyLoadForm lazyForm = null;
    private LayoutInflater inflater;
    private Context context;
    private VnoteCache dataSource;
    private int itemLayoutRes;
    private int groupSize;
    /**
     * Starts null, so setCursor must be called before getItem, or getItem throws.
     */
    private Cursor cursor;

    public VnoteListAdapter(Context context, int itemLayoutRes, VnoteCache dataSource, int groupSize, boolean useCustomItemView) {
        super();
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.context = context;
        this.dataSource = dataSource;
        this.itemLayoutRes = itemLayoutRes;
        this.groupSize = groupSize;
        this.useCustomItemView = useCustomItemView;
        this.cursor = null;
        // The lazy form's prepareAdapter runs during construction, before any row is drawn.
        if (!this.useCustomItemView && this.context instanceof CM_VnoteLazyLoadForm) {
            this.lazyForm = (CM_VnoteLazyLoadForm) this.context;
            this.lazyForm.prepareAdapter();
        } else {
            this.lazyForm = null;
        }
    }

    public final Cursor getCursor() {
        return this.cursor;
    }

    public final void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Tries positions start to start+count-1 in order and stops at the first one for which
     * loadVnoteAt returns true. For example, start 10 and count 3 try 10, 11 and 12. It returns
     * false when count is 0 or no position succeeds.
     */
    public final boolean bindRange(int start, int count, Cursor cursor) {
        boolean bound = false;
        for (int k = 0; k < count; k++) {
            bound = this.dataSource.loadVnoteAt(start + k, cursor, this.context);
            if (bound) {
                break;
            }
        }
        return bound;
    }

    public final void reloadPreferences() {
        this.layoutMode = VnoteManager.getInstance().getTimeFormat();
    }

    public final void requestRefresh() {
        this.needsRefresh = true;
    }

    @Override
    public final int getCount() {
        return this.dataSource.size();
    }

    @Override
    public final Object getItem(int position) {
        // The one shared cursor is repositioned on each call, so an object returned earlier
        // reflects only the latest requested position.
        this.cursor.moveToPosition(position);
        return this.cursor;
    }

    @Override
    public final long getItemId(int position) {
        return this.dataSource.getIdAt(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        VnoteViewHolder holder;
        // New rows look up their child views once and store the holder in their tag, and recycled
        // rows read that holder back.
        if (convertView == null) {
            holder = new VnoteViewHolder();
            if (this.useCustomItemView) {
                itemView = new CheckableFrameLayout(this.context, this.itemLayoutRes);
            } else {
                itemView = this.inflater.inflate(this.itemLayoutRes, parent, false);
            }
            holder.nameView = (TextView) itemView.findViewById(R.id.name);
            holder.summaryView = (TextView) itemView.findViewById(R.id.summaryText);
            holder.dateView = (TextView) itemView.findViewById(R.id.msgDateTime);
            holder.photoView = (ImageView) itemView.findViewById(R.id.photo);
            holder.photoView.setOnClickListener(this);
            holder.playPauseView = (ImageView) itemView.findViewById(R.id.play_pause);
            holder.playInfoView = (CM_PlayableView) itemView.findViewById(R.id.play_info);
            holder.progressView = (ProgressBar) itemView.findViewById(R.id.inline_progress);
            // Only layouts with an inline progress bar get its drawable. Their progress frame
            // takes the row layout's height, measured unconstrained through measure(0, 0).
            if (holder.progressView != null) {
                holder.progressView.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.progress_bar_inline));
                RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.listItem);
                layout.measure(0, 0);
                FrameLayout layout1 = (FrameLayout) itemView.findViewById(R.id.inline_progress_framelayout);
                ViewGroup.LayoutParams layoutParams = layout1.getLayoutParams();
                layoutParams.height = layout.getMeasuredHeight();
                layout1.setLayoutParams(layoutParams);
            }
            itemView.setTag(holder);
        } else {
            holder = (VnoteViewHolder) convertView.getTag();
            itemView = convertView;
        }
        try {
            // peekVnote returns null while a position's data is not loaded, and that case draws
            // the placeholder.
            VnoteListItemBinder binder = this.dataSource.peekVnote(position);
            if (binder != null) {
                binder.bindView(itemView, holder, this.context, this.lazyForm);
            } else {
                // The placeholder shows a bold loading name, hides summary and date (8 is GONE)
                // and makes progress INVISIBLE (4). The photo shows the unknown picture only while
                // a refresh is pending, and is GONE otherwise.
                holder.nameView.setTypeface(Typeface.defaultFromStyle(1));
                holder.nameView.setText(R.string.dialog_message_loading);
                if (VnoteManager.getInstance().isPendingRefresh()) {
                    holder.photoView.setImageResource(R.drawable.picture_unknown);
                } else {
                    holder.photoView.setVisibility(8);
                }
                holder.summaryView.setVisibility(8);
                holder.dateView.setVisibility(8);
                if (holder.progressView != null) {
                    holder.progressView.setVisibility(4);
                }
            }
        } catch (Exception e) {
            // A failed bind is only logged, and the row is still returned, possibly half filled.
            DebugLog.logInfo(6,
                    "Failed bindView in during saved renedering vnote info, Reason[" + e + "]");
            e.printStackTrace();
        }
        return itemView;
    }

    @Override
    public final void onClick(View view) {
        Object tag = view.getTag();
        // A click is forwarded only when a lazy form exists and the view's tag is a
        // VnoteListItemBinder, and any other click is just logged.
        if (this.lazyForm != null && tag != null && tag instanceof VnoteListItemBinder) {
            this.lazyForm.onItemClick((VnoteListItemBinder) tag);
        } else {
            DebugLog.logInfo(6, "onClick ignored");
        }
    }
}
