package com.lanrerex.app.vnotes;

/**
 * Receives the single outcome of a FromNameDialog interaction.
 */
public interface FromNameDialogListener
{
    /**
     * Result listener that will be notified upon the result of FromNameDialog
     *
     * @param result 0 on success, 1 when the entered name is empty, 2 when cancelled
     */
    void onResult2(final int result);
}
