/*
 * An empty Activity with no layout or behaviour of its own.
 */
package com.nortebex.common;

import android.app.Activity;

public class VideoActivity extends Activity {

}
