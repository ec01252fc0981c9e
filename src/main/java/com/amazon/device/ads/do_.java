package com.amazon.device.ads;

final class do_ implements Runnable {
    final Settings.SharedPreferencesRetriever a;

    do_(Settings.SharedPreferencesRetriever retriever) {
        this.a = retriever;
    }

    @Override
    public final void run() {
        this.a.settings.c();
    }
}
