package com.amazon.device.ads;

import android.content.SharedPreferences;
import android.os.AsyncTask;

final class PersistSettingTask extends AsyncTask {
    final Settings settings;
    final Class valueType;
    final String key;
    final Object value;

    PersistSettingTask(Settings settings, Class valueType, String key, Object value) {
        this.settings = settings;
        this.valueType = valueType;
        this.key = key;
        this.value = value;
    }

    /**
     * Skips the write when access$2000 returns true for this type, key and value.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        if(!Settings.access$2000(this.settings, this.valueType, this.key, this.value)) {
            SharedPreferences.Editor editor = this.settings.f.edit();
            // Only String, Long, Integer and Boolean are stored; any other type still commits an
            // editor with no change.
            if(this.valueType == String.class) {
                editor.putString(this.key, (String)this.value);
            } else if(this.valueType == Long.class) {
                // A null value throws on unboxing; a value not matching the type throws
                // ClassCastException.
                editor.putLong(this.key, ((Long)this.value).longValue());
            } else if(this.valueType == Integer.class) {
                editor.putInt(this.key, ((Integer)this.value).intValue());
            } else if(this.valueType == Boolean.class) {
                editor.putBoolean(this.key, ((Boolean)this.value).booleanValue());
            }

            Settings.a(editor);
        }

        return null;
    }
}
