/*
 * Holds a viewable flag fixed at creation through createWithViewable, and a() renders it as
 * viewable: true or viewable: false.
 */
package com.amazon.device.ads;

final class ViewableProperty extends cr {
    private final boolean viewable;

    private ViewableProperty(boolean viewable) {
        this.viewable = viewable;
    }

    public static ViewableProperty createWithViewable(boolean viewable) {
        return new ViewableProperty(viewable);
    }

    @Override
    public final String a() {
        StringBuilder builder = (new StringBuilder()).append("viewable: ");
        String text;
        if(this.viewable) {
            text = "true";
        } else {
            text = "false";
        }

        return builder.append(text).toString();
    }
}
