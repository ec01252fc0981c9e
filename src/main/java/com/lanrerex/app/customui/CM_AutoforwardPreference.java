package com.lanrerex.app.customui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Settings entry for auto-forward. It remembers whether auto-forward is open to the user; the
 * settings form opens the auto-forward screen when it is, and the opt-in dialog when it is not.
 */
public class CM_AutoforwardPreference extends Preference
{
    private boolean autoforwardEnabled;

    public CM_AutoforwardPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void setAutoforwardEnabled(boolean enabled)
    {
        this.autoforwardEnabled = enabled;
    }

    public final boolean isAutoforwardEnabled()
    {
        return this.autoforwardEnabled;
    }
}
