package com.amazon.device.ads;

final class dr {
    private static String a = "5.1.153";
    private static String b = "amznAdSDK-android-";
    private static String c = null;

    public static String a() {
        String output = a;
        if(output == null || output.equals("")) {
            output = "(DEV)";
        }

        // A version ending in "x", e.g. "5.2x", becomes "5.2x(DEV)".
        if(output.endsWith("x")) {
            output = output + "(DEV)";
        }

        return output;
    }

    public static String b() {
        // Built once and cached; later calls reuse it.
        if(c == null) {
            c = b + a();
        }

        return c;
    }
}
