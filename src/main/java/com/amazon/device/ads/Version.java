package com.amazon.device.ads;

final class Version {
    private static String sdkVersion = "5.1.153";
    private static String sdkVersionPrefix = "amznAdSDK-android-";
    private static String prefixedSdkVersion = null;

    public static String getSDKVersion() {
        String output = sdkVersion;
        if(output == null || output.equals("")) {
            output = "(DEV)";
        }

        // A version ending in "x", e.g. "5.2x", becomes "5.2x(DEV)".
        if(output.endsWith("x")) {
            output = output + "(DEV)";
        }

        return output;
    }

    public static String getPrefixedSDKVersion() {
        // Built once and cached; later calls reuse it.
        if(prefixedSdkVersion == null) {
            prefixedSdkVersion = sdkVersionPrefix + getSDKVersion();
        }

        return prefixedSdkVersion;
    }
}
