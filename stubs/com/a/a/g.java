// Stand-in for the Facebook SDK's sign-in listener (the SDK, a sign-in service, is not rebuilt):
// e.a(Activity, String[], g) reports a cancel, the signed-in session's values, or an error.
package com.a.a;

import android.os.Bundle;

public interface g {

    void a();

    void a(Bundle values);

    void a(d e);

    void a(h e);
}
