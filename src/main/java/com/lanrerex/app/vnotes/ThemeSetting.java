/*
 * Lets the user pick between the light and dark theme views, stored as 0 and 1 under the
 * "preference_theme" default preference. onCreate reads the stored value, checks the matching
 * radio button and wires click handling only on the other theme's layout and image. A click
 * records the choice in selectedTheme and shows dialog 1, whose OK button goes to
 * ThemeSettingInboxClickListener with this activity. On API 14 and later the title moves into a
 * custom action bar view.
 */
package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class ThemeSetting extends Activity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate and used to read the default shared preferences.
     */
    Context context = null;
    /**
     * Theme from the last click: 0 for the light views, 1 for the dark ones. onCreateDialog does
     * not read it; the OK listener receives this activity.
     */
    int selectedTheme  = 0;

    /**
     * Clears VnoteManager's contact photo cache; being static, it needs no ThemeSetting instance.
     */
    static void clearCache() {
        VnoteManager.getContactPhotoCache().clear();
    }

    /**
     * Remembers the clicked theme and asks to apply it.
     */
    @Override
    public void onClick(View v) {
        // A theme's layout and its image map to the same value. Because onCreate wires only the
        // non-current theme, a click here normally means switching to the other theme.
        if (v.getId() == R.id.light_theme || v.getId() == R.id.light_theme_img) {
            selectedTheme = 0;
	        // showDialog(1) builds dialog 1 on first use and reuses it after that, which works
	        // because the dialog's text does not depend on selectedTheme.
	        showDialog(1);
        } else if (v.getId() == R.id.dark_theme || v.getId() == R.id.dark_theme_img) {
            selectedTheme = 1;
	        showDialog(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        VnoteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vnotes_themes);

        context = this;

        // A stored value other than 0 or 1 sets no click listener on either theme and checks no
        // radio button.
        int currentTheme = PreferenceManager.getDefaultSharedPreferences(context).getInt("preference_theme", 0);

        LinearLayout lightLayout = (LinearLayout) findViewById(R.id.light_theme);
        LinearLayout darkLayout = (LinearLayout) findViewById(R.id.dark_theme);

        if (currentTheme == 0) {
            darkLayout.setOnClickListener(this);
            lightLayout.setClickable(false);
            ImageView lightThemeImg = (ImageView) findViewById(R.id.light_theme_img);
            // Background resource 0 clears the current theme image's background; the other image
            // keeps its own.
            lightThemeImg.setBackgroundResource(0);
            ImageView darkThemeImg = (ImageView) findViewById(R.id.dark_theme_img);
            darkThemeImg.setOnClickListener(this);
        } else if (currentTheme == 1) {
            lightLayout.setOnClickListener(this);
            darkLayout.setClickable(false);
            ImageView darkThemeImg = (ImageView) findViewById(R.id.dark_theme_img);
            darkThemeImg.setBackgroundResource(0);
            ImageView lightThemeImg = (ImageView) findViewById(R.id.light_theme_img);
            lightThemeImg.setOnClickListener(this);
        }

        RadioButton lightRadioButton = (RadioButton) findViewById(R.id.radio_light_theme);
        RadioButton darkRadioButton = (RadioButton) findViewById(R.id.radio_dark_theme);

        if (currentTheme == 0) {
            lightRadioButton.setChecked(true);
        } else if (currentTheme == 1) {
            darkRadioButton.setChecked(true);
        }

        // On API 14 and up, the in-layout title is hidden and a custom action bar shows the title
        // plus an up button handled by ThemeSettingFinishClickListener. Older versions put the
        // title text in the layout header instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((TextView)findViewById(R.id.txtSettingsHeaderTitle)).setVisibility(View.GONE);

            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(R.layout.custom_action_bar);
            final TextView title = (TextView)getActionBar().getCustomView().findViewById(R.id.customActionTitle);
            title.setText(R.string.theme_settings);

            getActionBar().getCustomView().findViewById(R.id.custom_up_button).setOnClickListener(new ThemeSettingFinishClickListener(this));

        } else {
            ((TextView)findViewById(R.id.txtSettingsHeaderTitle)).setText(R.string.theme_settings);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 is built here. Its negative button has a null listener, so Cancel just closes
        // the dialog without changing anything.
        Dialog theDialog = null;
        switch(id) {
            case 1:
                theDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.theme_apply)
                            .setMessage(R.string.theme_message)
                            .setPositiveButton(R.string.dialog_button_ok,
                                    new ThemeSettingInboxClickListener(this))
                            .setNegativeButton(R.string.dialog_button_cancel, null).create();
                break;
        }
        return theDialog;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pause clears the registration with null and 0; resume registers this screen with 20.
        VnoteManager.getInstance().setActivity(null, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VnoteManager.getInstance().setActivity(this, 20);
    }

}
