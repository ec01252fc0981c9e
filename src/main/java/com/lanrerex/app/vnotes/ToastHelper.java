/*
 * Shows a titled message in a custom ToastView at the bottom of the screen and records when it was
 * shown, so isShowing can report whether a 6000 ms window is still open. setMessage or
 * showAppMessage must run before show, because only they attach the view to the Toast.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lanrerex.app.customui.ToastView;

public final class ToastHelper
{

    public ToastHelper(Context context)
    {
        mContext = context;
        mDuration = defaultDuration;
        toastView = new ToastView(mContext);
        toast = new Toast(mContext);
    }

    public final void showAppMessage(Context context, String s)
    {
        // The app name string is used as the title.
        String title = context.getString(R.string.app_name);
        setMessage(title, s);
    }

    public final void setMessage(String s, String s1)
    {
        mDuration = defaultDuration;
        toastView.setMessage(s1);
        toastView.setTitle(s);
        toast.setView(toastView);
    }

    public final boolean isShowing()
    {
        // For example, if shown at time 10000 ms, this returns true until 16000. Before any show,
        // or after cancel, lastShownTime is 0, so it returns false.
        return System.currentTimeMillis() < lastShownTime + (long)mDuration;
    }

    public final void show()
    {
        // The Toast gets LENGTH_LONG on screen while isShowing uses the 6000 ms window, so the
        // two can differ.
        Log.d("CM_VnotesToastTrigger", (new StringBuilder()).append(" mDuration = ").append(mDuration).toString());
        toast.setDuration(Toast.LENGTH_LONG);
        // Bottom, with no offset.
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
        lastShownTime = System.currentTimeMillis();
    }

    public final void cancel()
    {
        lastShownTime = 0L;
        toast.cancel();
    }

    /**
     * Static and not final, so this single value is shared by every instance.
     */
    private static int defaultDuration = 6000;
    private Toast toast;
    private ToastView toastView;
    private int mDuration;
    private Context mContext;
    private long lastShownTime;

}
