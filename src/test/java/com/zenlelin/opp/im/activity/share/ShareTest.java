/*
 * Robolectric test of ShareActivity: for each of the three share buttons, a new screen shares a
 * stored image, must finish with the 分享成功 (shared) toast, and adds one point record for the user.
 * Platform.share here always reports completion, so every button succeeds.
 */
package com.zenlelin.opp.im.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nortebex.TestApp;
import com.zenlelin.opp.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void sharingAWorkToWechatMomentsAndWeiboCompletesAndIsCountedForTheUser() {
        Map<String, Object> me = TestApp.account(1, "小宇");
        TestApp.login(me);
        // putFile stores the bytes and returns the reference that is passed as imageUri.
        String pic = TestApp.server().store.putFile("work.png", new byte[] { 1, 2, 3 });
        int i = 0;
        for (int button : new int[] { R.id.wechart, R.id.friends, R.id.sina }) {
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("workId", "7")
                    .putExtra("title", "作品分享").putExtra("message", "我的画").putExtra("imageUri", pic)).setup().get();
            TestApp.settle();
            // The last dialog shown, such as a loading one, must be closed before a button is
            // pressed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            share.findViewById(button).performClick();
            TestApp.settle();
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            assertTrue(share.isFinishing());
            // Each share adds one more point record for the user: 1, 2, then 3.
            assertEquals(++i, TestApp.server().store.findAll("point", "uid", me.get("uid")).size());
        }
        assertEquals("share", TestApp.server().store.find("point", "uid", me.get("uid")).get("type"));
    }
}
