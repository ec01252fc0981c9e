package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

/**
 * The About Form.
 * Provides version, open source notices and copyright information.
 */
public class CM_VnoteAboutForm extends PreferenceActivity {

    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// The fade is set after super so it replaces the default close animation of the finishing
		// activity.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1, the one showLicenseDialog passes, builds a dialog, and any other id returns
        // null.
        switch (id) {
            case 1:
                final ScrollView scrollView = new ScrollView(this);
                final TextView textView = new TextView(this);
                textView.setVerticalScrollBarEnabled(true);
                textView.setPadding(10, 10, 5, 10);
                String licenseFileText = loadLicenseText();
                // A null or empty result, which any read failure produces, is replaced by a
                // localized error message for the dialog to show instead.
                if (licenseFileText == null || licenseFileText.length() == 0) {
                    licenseFileText = getString(R.string.dialog_message_error_open_source_license_info);
                }
                scrollView.addView(textView);
                // The text is parsed as HTML, so markup in the license file is rendered rather
                // than shown.
                textView.setText(Html.fromHtml(licenseFileText));
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    textView.setTextColor(0xCCCCCCCC);
                }
                // Plain web addresses become tappable links; this has to follow setText because
                // linkify works on the text already set.
                Linkify.addLinks(textView, Linkify.WEB_URLS);
                return new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_open_source_license_info))
                        .setView(scrollView)
                        .setPositiveButton(R.string.dialog_button_ok, new AboutFormDialogClickListener(this))
                        .setOnCancelListener(new AboutFormCancelListener(this)).create();
            default:
                return null;
        }
    }
 
    /**
     * Loads the open source license text from the R.raw open_source_license_info file
     * @return the text of the loaded file, or null if it could not be read.
     */
    private String loadLicenseText() {
        InputStream is = null;
        StringBuffer sb = new StringBuffer();
        String licenseFileText = null;
        BufferedReader bufferedReader = null;
        try {   
            int resourceId = -1;
            // The id is looked up by name in the app's own package, and 0 means there is no such
            // raw resource, so null is returned.
            if ((resourceId = getResources().getIdentifier("open_source_license_info", "raw", "com.lanrerex.app.vnotes")) == 0) {
                Logger.logError(6, "Resource not found", new Object[0]);
                return licenseFileText;
            }
            is = getResources().openRawResource(resourceId);
            if (is == null) {
                Logger.logError(6, "Could not open resource file.", new Object[0]);
                return licenseFileText;
            }
            // read the file line by line and join the lines
            bufferedReader = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are appended with no separator, so line breaks vanish and the layout comes
                // from the HTML markup.
                sb.append(line);
            }
            licenseFileText = sb.toString();
            // Tabs become single spaces, e.g. "a\tb" turns into "a b".
            licenseFileText = licenseFileText.replaceAll("\t", " ");
        }
        catch (Exception e) {
            // Any exception here leaves licenseFileText null, since it is only assigned once the
            // whole file has been read.
            Logger.logError(6, "ERROR: Could not open resource file." + e.toString(), new Object[0]);
        } finally {
           if (bufferedReader != null) {
              try {
                 // Closing the reader also closes the wrapped resource stream.
                 bufferedReader.close();
              } catch (Exception e) {
                  Logger.logError(6, "ERROR: when closing the input stream " + e.toString(), new Object[0]);
              }
           }
        }
        return licenseFileText;
    }

    /**
     * Shows the open source license dialog.
     */
    static void showLicenseDialog(CM_VnoteAboutForm form) {
        form.showDialog(1);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The theme is applied before super.onCreate so the views created afterwards pick it up.
    	VnoteUtils.applyTheme ((Context) this);
    	
        super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.vnotes_about);
        setContentView(R.layout.vnotes_settings);
        
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			
			findViewById(R.id.txtSettingsHeaderTitle).setVisibility(View.GONE);
        	
        	getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(R.layout.custom_action_bar);
			((TextView)getActionBar().getCustomView().findViewById(R.id.customActionTitle)).setText(R.string.preference_title_about);
			getActionBar().getCustomView().findViewById(R.id.custom_up_button).setOnClickListener(new AboutFormDoneListener(this));
			
		} else {
			((TextView)findViewById(R.id.txtSettingsHeaderTitle)).setText(R.string.preference_title_about);
		}
        
        final Calendar cal = Calendar.getInstance();
        final int yearNum = cal.get(Calendar.YEAR);

        // Build this preference manually, and pass in the CM_App version string
        final PreferenceScreen aboutVersion = (PreferenceScreen) findPreference("about_version");
        // Hook up the onclicklistener for the Open Source About page
        final PreferenceScreen aboutOpenSource = (PreferenceScreen) findPreference("about_view_open_source");
        final PreferenceScreen aboutCopyright = (PreferenceScreen) findPreference("about_copyright");
        // The listener is attached only if the XML defines this preference.
        if (aboutOpenSource != null) {
        	aboutOpenSource.setOnPreferenceClickListener(new AboutFormPreferenceClickListener(this));
        }
        
        aboutVersion.setSummary(CM_App.getVersionString());
        aboutCopyright.setSummary(String.format(getString(R.string.about_copyright_text_1), yearNum));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        }

        // Every item is reported handled, including items other than home.
        return true;
    }
}
