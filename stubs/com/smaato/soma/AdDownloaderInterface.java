// Stand-in for the Smaato SDK's ad downloader type (com.smaato.soma.AdDownloaderInterface).
package com.smaato.soma;

public interface AdDownloaderInterface {
}
