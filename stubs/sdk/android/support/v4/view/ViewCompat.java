// Takes the place of support-v4 r7's ViewCompat, which lacks hasTransientState and postOnAnimation that StaggeredGridView
// 1.0.5 calls; it has the members its callers use (r7's ViewPager and the grid), over the framework's View; see README.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
	public static boolean canScrollHorizontally(View v, int direction) {
		return v.canScrollHorizontally(direction);
	}

	public static int getOverScrollMode(View v) {
		return v.getOverScrollMode();
	}

	public static boolean hasTransientState(View v) {
		return v.hasTransientState();
	}

	public static void postOnAnimation(View v, Runnable action) {
		v.postOnAnimation(action);
	}
}
