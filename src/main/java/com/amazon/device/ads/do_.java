package com.amazon.device.ads;

/**
 * Runnable that, when run, calls c() on the Settings object held by its retriever.
 */
final class do_ implements Runnable {
    final Settings.SharedPreferencesRetriever retriever;

    do_(Settings.SharedPreferencesRetriever retriever) {
        this.retriever = retriever;
    }

    @Override
    public final void run() {
        this.retriever.settings.c();
    }
}
