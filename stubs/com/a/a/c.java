// Stand-in for the Facebook SDK's request listener (the SDK, a sign-in service, is not rebuilt):
// a.a(...) hands it the reply body or the transport failure.
package com.a.a;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface c {

    void a(String response);

    void a(IOException e);

    void a(FileNotFoundException e);

    void a(MalformedURLException e);
}
