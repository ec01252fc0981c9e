/*
 * Preference activity base that counts started forms. The first start dispatches code 10 after
 * 5000 ms, later ones ping the service, and the last to stop dispatches code 0 immediately.
 */
package com.lanrerex.integration.app;

import android.preference.PreferenceActivity;

public abstract class CM_PreferenceForm extends PreferenceActivity
{
    @Override
    protected void onStart()
    {
        super.onStart();
        int value = CM_App.retain();
        if(value == 1)
        {
            CM_App.dispatch(10, 5000);
        }
        else
        {
            CM_App.pingService();
        }
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        int value = CM_App.release();
        if(value == 0)
        {
            CM_App.dispatch(0, 0);
        }
    }
}
