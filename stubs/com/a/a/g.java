// Stand-in for the Facebook SDK's sign-in listener (the SDK, a sign-in service, is not rebuilt):
// e.authorize(Activity, String[], g) reports a cancel, the signed-in session's values, or an error.
package com.a.a;

import android.os.Bundle;

public interface g {

    void onCancel();

    void onComplete(Bundle values);

    void onError(d e);

    void onFacebookError(h e);
}
