/*
 * Holds the one AdMarvelSpeechKit instance that the package shares, created when the class loads.
 */
package com.admarvel.android.admarvelspeechkitadapter;

final class AdMarvelSpeechKitHolder {
	public final static AdMarvelSpeechKit instance = new AdMarvelSpeechKit();
}
