package com.amazon.device.ads;

import android.content.SharedPreferences;
import android.os.AsyncTask;

final class dm extends AsyncTask {
    final Settings d;
    final Class a;
    final String b;
    final Object c;

    dm(Settings settings, Class valueType, String key, Object value) {
        this.d = settings;
        this.a = valueType;
        this.b = key;
        this.c = value;
    }

    /**
     * Skips the write when access$2000 returns true for this type, key and value.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        if(!Settings.access$2000(this.d, this.a, this.b, this.c)) {
            SharedPreferences.Editor editor = this.d.f.edit();
            // Only String, Long, Integer and Boolean are stored; any other type still commits an
            // editor with no change.
            if(this.a == String.class) {
                editor.putString(this.b, (String)this.c);
            } else if(this.a == Long.class) {
                // A null value throws on unboxing; a value not matching the type throws
                // ClassCastException.
                editor.putLong(this.b, ((Long)this.c).longValue());
            } else if(this.a == Integer.class) {
                editor.putInt(this.b, ((Integer)this.c).intValue());
            } else if(this.a == Boolean.class) {
                editor.putBoolean(this.b, ((Boolean)this.c).booleanValue());
            }

            Settings.a(editor);
        }

        return null;
    }
}
