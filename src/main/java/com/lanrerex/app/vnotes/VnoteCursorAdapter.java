package com.lanrerex.app.vnotes;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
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
import com.lanrerex.integration.logging.Logger;

/**
 * List adapter that binds the entries of a <code>VnoteCursor</code> data source to list item views.
 * Each item view keeps a <code>ListItemHolder</code> as its tag.
 */

public final class VnoteCursorAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private Context context;
	private int layoutResId;
	private VnoteCache dataSource;
	private Cursor cursor;
	private int viewType;
	private boolean inlineMode = false;
	private boolean reloadPending = true;
	private int pageSize = 0;
	private CM_VnoteLazyLoadForm lazyLoadForm = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the application's <code>Context</code>
	 * @param layoutResId
	 *            the resource id for the xml layout for this list item
	 * @param dataSource
	 *            the <code>VnoteCursor</code> data source
	 * @param viewType
	 *            the view type
	 * @param inlineMode
	 *            true to build item views as <code>PlaceholderItemView</code> instead of inflating the layout
	 */
	public VnoteCursorAdapter(Context context, int layoutResId, VnoteCache dataSource, int viewType, boolean inlineMode) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.dataSource = dataSource;
		this.layoutResId = layoutResId;
		this.viewType = viewType;
		this.inlineMode = inlineMode;
		this.cursor = null;

		// only a CM_VnoteLazyLoadForm host outside inline mode takes part in lazy loading
		if (!this.inlineMode && this.context instanceof CM_VnoteLazyLoadForm) {
			this.lazyLoadForm = (CM_VnoteLazyLoadForm) this.context;
			this.lazyLoadForm.updateAvailability();
		} else {
			this.lazyLoadForm = null;
		}
	}

	/**
	 * No Op - nothing to do here
	 */
	public static void noop() {
	}

	/**
	 * Gets the data source cursor
	 * @return
	 * 		the data source cursor
	 */
	public final Cursor getCursor() {
		return cursor;
	}

	/**
	 * Assigns a new data source cursor object
	 * @param value
	 * 		the cursor
	 */
	public final void setCursor(Cursor value) {
		this.cursor = value;
	}

	/**
	 * Asks the data source to cache each item of a range, stopping at the first item it reports.
	 * 
	 * @param first
	 *            the 0-based first visible item index
	 * @param count
	 *            the number of visible items
	 * @param cursor
	 *            the vnote cursor that is the source of our inlay data
	 * @return <code>true</code> iff the data source reported an item of the range
	 */
	public final boolean bindRange(int first, int count, Cursor cursor) {
		// Once an index is reported the flag stays true and the loop stops there. For example,
		// first 10 and count 5 asks about 10 through 14 until one reports. A count of 0 or less
		// asks nothing and returns false.
		boolean stale = false;
		for (int index = 0; index < count; ++index) {
			stale |= dataSource.ensureCached(first + index, cursor, context);
			if (stale) {
				break;
			}
		}
		return stale;
	}

	/**
	 * Requests that the page size be updated.
	 */
	public final void loadPageSize() {
		pageSize = VnoteManager.getInstance().getTimeFormat();
	}

	/**
	 * Marks the view for reload.
	 */
	public final void requestReload() {
		reloadPending = true;
	}

	@Override
	public final int getCount() {
		// The row count comes from the data source, not the cursor, so rows can be listed before
		// the cursor is set or any item is cached.
		return dataSource.size();
	}

	@Override
	public final Object getItem(int position) {
		// This moves the one shared cursor and returns it, so the result only holds until the next
		// move. setCursor must have been called first, since the field starts null.
		cursor.moveToPosition(position);
		return cursor;
	}

	@Override
	public final long getItemId(int position) {
		// Ids come from the data source, not from the cursor.
		return dataSource.idAt(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ListItemHolder holder;
		if (convertView == null) {
			// A holder is built only when a view is created, then kept in the view's tag and
			// reused on every later bind.
			holder = new ListItemHolder();
			Context context = this.context;
			if (inlineMode) {
				view = new CheckableFrameLayout(context, layoutResId);
			} else {
				view = inflater.inflate(layoutResId, parent, false);
			}
			holder.container = (RelativeLayout) view.findViewById(R.id.listItem);
			holder.nameText = (TextView) view.findViewById(R.id.name);
			holder.summaryText = (TextView) view.findViewById(R.id.summaryText);
			holder.timeText = (TextView) view.findViewById(R.id.summaryTime);
			holder.dateText = (TextView) view.findViewById(R.id.msgDateTime);
			holder.photoView = (ImageView) view.findViewById(R.id.photo);
			// The adapter listens for clicks on every photo; onClick acts only when the photo's
			// tag is a PlaybackRequest.
			holder.photoView.setOnClickListener(this);
			holder.playPauseView = (ImageView) view.findViewById(R.id.play_pause);
			holder.playableView = (CM_PlayableView) view.findViewById(R.id.play_info);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.inline_progress);
			// Only layouts with an inline progress bar get this. measure(0, 0) is an unspecified
			// measure, giving the container's content height before layout, and the frame takes
			// that height.
			if (holder.progressBar != null) {
				holder.progressBar.setProgressDrawable(context.getResources().getDrawable(
								VnoteManager.getInstance().getResourceIdAttr(context, 110, R.drawable.progress_bar_inline)));
				holder.container.measure(0, 0);
				FrameLayout frame = (FrameLayout) view.findViewById(R.id.inline_progress_framelayout);
				ViewGroup.LayoutParams params = frame.getLayoutParams();
				params.height = holder.container.getMeasuredHeight();
				frame.setLayoutParams(params);
			}
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ListItemHolder) view.getTag();
		}
		try {
			// A null entry means the item is not cached yet, so the row shows a bold loading label
			// and hides summary and date until a later bind.
			PlaybackRequest request = dataSource.getCached(position);
			if (request != null) {
				request.bindView(holder, context, lazyLoadForm);
			} else {
				holder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				holder.nameText.setText(R.string.dialog_message_loading);
				// With contact pictures on the default avatar shows and the playable view stays
				// INVISIBLE, keeping its space; otherwise the photo is GONE.
				if (VnoteManager.shouldShowContactPictures(context)) {
					holder.photoView.setImageResource(VnoteManager.getInstance().getResourceIdAttr(context, 91, R.drawable.user_avatar));
					holder.playableView.setVisibility(View.INVISIBLE);
				} else {
					holder.photoView.setVisibility(View.GONE);
				}
				holder.summaryText.setVisibility(View.GONE);
				holder.dateText.setVisibility(View.GONE);
				ProgressBar progressBar = holder.progressBar;
			}

		} catch (Exception ex) {
			Logger.logError(6, "Failed bindView in during saved renedering vnote info, Reason[" + ex + "]");
			ex.printStackTrace();
		}
		return view;
	}

	@Override
	public final void onClick(View view) {
		Object tag = view.getTag();
		// Clicks are ignored without a lazy-load form, as in inline mode or under another host.
		// They are also ignored when the tag is missing or is not a PlaybackRequest.
		if ((lazyLoadForm == null) || tag == null || !(tag instanceof PlaybackRequest)) {
			Logger.logError(6, "onClick ignored");
			return;
		}
		// While mPendingFlag is set, dialog 250 is shown instead of starting playback.
		if (lazyLoadForm.mPendingFlag) {
			lazyLoadForm.showDialog(250);
		} else {
			lazyLoadForm.startPlaybackFor((PlaybackRequest) tag);
		}
	}
}
