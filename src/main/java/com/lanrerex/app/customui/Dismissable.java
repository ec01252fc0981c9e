/*
 * Callback interface for an object told that something was dismissed.
 */
package com.lanrerex.app.customui;

public interface Dismissable
{
   public void onDismiss();
}
