// Stand-in for the Facebook SDK's request listener (the SDK, a sign-in service, is not rebuilt):
// a.request(...) hands it the reply body or the transport failure.
package com.a.a;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface c {

    void onComplete(String response);

    void onIOException(IOException e);

    void onFileNotFoundException(FileNotFoundException e);

    void onMalformedURLException(MalformedURLException e);
}
