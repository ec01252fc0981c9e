/*
 * Callback contract that receives a selected index as one int.
 */
package com.lanrerex.app.vnotes;

public interface OnIndexSelectedListener
{

    public abstract void onIndexSelected(int i);
}
