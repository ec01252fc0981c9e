package com.lanrerex.mms.content;

/**
 * Content type codes of message parts. 0x80000 + n are text types, 0x20000 + n audio types and
 * 0x10000 + n the DM sync parts (the journal's data and its record table, as DmdParser names
 * them); the session turns each code into a vnote file type. 0 means an unknown type.
 */
public final class MimeType {

    private static final int[] CODES = {
        524289, 524290, 65538, 65539,
        131073, 131074, 131075, 131076, 131077, 131078, 131079, 131080,
        131081, 131082, 131083, 131084, 131085
    };

    private static final String[] NAMES = {
        "text/plain", "text/xml", "application/vnd.dmd.data", "application/vnd.dmd.toc",
        "audio/evrc", "audio/evrc0", "audio/qcelp", "audio/3gpp", "audio/mp4", "audio/wav",
        "audio/midi", "audio/aac", "audio/amr", "audio/amr-wb", "audio/mpeg", "audio/evrc-qcp",
        "audio/vnd.qcelp"
    };

    /**
     * Code of a MIME type name, compared without case and without parameters after ';'.
     */
    public static int getMimeCode(String name) {
        int end = name.indexOf(';');
        String type = (end < 0 ? name : name.substring(0, end)).trim();
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(type)) {
                return CODES[i];
            }
        }
        return 0;
    }

    /**
     * Name of a code, or null for an unknown code.
     */
    public static String getMimeString(int code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == code) {
                return NAMES[i];
            }
        }
        return null;
    }
}
