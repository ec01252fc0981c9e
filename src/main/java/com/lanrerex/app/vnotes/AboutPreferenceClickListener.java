/*
 * Opens dialog 1 on the given about form when the preference is clicked, then returns false so the
 * click counts as unhandled.
 */
package com.lanrerex.app.vnotes;

import android.preference.Preference;

final class AboutPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final CM_VnoteAboutForm aboutForm;

    AboutPreferenceClickListener(CM_VnoteAboutForm aboutForm) {
      this.aboutForm = aboutForm;
    }

    public final boolean onPreferenceClick(Preference preference) {
      aboutForm.showDialog(1);
      return false;
    }
  }
