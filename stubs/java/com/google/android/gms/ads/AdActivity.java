// Stand-in for Google Mobile Ads' AdActivity (no ad service here): the app only tests for it with instanceof.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
