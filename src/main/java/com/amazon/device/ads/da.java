package com.amazon.device.ads;

/**
 * Contributes the viewable flag as a fragment, e.g. true gives viewable: true, unquoted.
 */
final class da extends cr {
    private final boolean a;

    private da(boolean viewable) {
        this.a = viewable;
    }

    public static da a(boolean viewable) {
        return new da(viewable);
    }

    @Override
    public final String a() {
        StringBuilder builder = (new StringBuilder()).append("viewable: ");
        String text;
        if(this.a) {
            text = "true";
        } else {
            text = "false";
        }

        return builder.append(text).toString();
    }
}
