// Stand-in for the image picker's com.mobile.MainActivity: only the component class of ImgsActivity's result intent.
package com.mobile;

import android.app.Activity;

public class MainActivity extends Activity {
}
