package com.lanrerex.app.vnotes;

/**
* Listener for clicking on phone number links.
*/
public interface LinkClickListener
{
    /* Called when a link is clicked. */
    public void onLinkClick(String[] numbers, String url);
}
