/*
 * Walks the publish screen, opened from the home tab's menu, through every way to add media. These
 * are album and camera photos, a video from the in-app recorder, a video picked from the gallery,
 * and a voice note, together with a subject and award and notice recipients. Screens started for a
 * result are driven directly, and back hands their results to the publish screen as
 * onActivityResult would get them on a device. Each test checks the toast, the work the test
 * server stored and, on success, the top of the feed read through HomeFeedTest's helpers. Refused
 * and retried publishes, photo deletion and leaving the recorder are covered as well.
 */
package com.nortebex.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.zenlelin.opp.im.Chats;
import com.nortebex.ui.MainActivity;
import com.nortebex.model.HomeModel;
import com.zenlelin.opp.im.activity.contact.ContactsSelectActivity;
import com.zenlelin.opp.im.activity.video.FFmpegRecorderActivity;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.widget.RecordWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomePublicTest {

    /** Picks the entry of the home tab's publish menu: the screen it opens. */
    static HomePublicActivity publish(MainActivity main, String entry) {
        // The publish button shows a popup menu; the entry clicked by its text chooses whether the
        // new screen starts with the album, the camera or the recorder.
        main.findViewById(R.id.home_tv_public).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TestApp.clickText(menu.getContentView(), entry);
        return TestApp.next(main, HomePublicActivity.class);
    }

    /** The recorder the screen opens, its preview surface made as the device makes it. */
    static FFmpegRecorderActivity recorder(Activity pub) {
        FFmpegRecorderActivity recorder = TestApp.next(pub, FFmpegRecorderActivity.class);
        SurfaceView preview = (SurfaceView) recorder.findViewById(R.id.videoView);
        // Robolectric's fake holder never creates a surface by itself, so each registered callback
        // is told the surface exists, as on a device.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        return recorder;
    }

    /** Hands the result the screen finished with to the screen that started it. */
    static void back(Activity caller, Activity screen) {
        // Passes on the intent the screen was started with, plus the result code and data it set,
        // which is what the caller's onActivityResult receives.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void photosFromAlbumAndCameraWithSubjectAwardAndNoticeArePublishedFirstInTheFeed() throws Exception {
        Map<String, Object> me = TestApp.account(1, "小芳"), friend = TestApp.account(1, "小丽");
        // Making the pupils friends lets the contact pickers below list the friend at position 0.
        Chats.befriend(me, friend);
        HomePublicActivity pub = publish(TestApp.main(me, R.id.main_rb_home).get(), "相册");
        Intent album = shadowOf(pub).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = TestApp.image(new File(pub.getCacheDir(), "album.jpg"));
        shadowOf(pub).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        GridView grid = (GridView) pub.findViewById(R.id.public_gv_img);
        // With one photo in the grid, position 1 is the add tile, which opens the source dialog.
        grid.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_public_tv_camera).performClick();
        Intent camera = shadowOf(pub).getNextStartedActivity();
        // The camera is expected to write to the EXTRA_OUTPUT file the screen supplied, so the
        // test creates that file and answers OK without data.
        TestApp.image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(pub).receiveResult(camera, Activity.RESULT_OK, null);
        // Two photos plus the add tile.
        assertEquals(3, grid.getAdapter().getCount());

        pub.findViewById(R.id.pubic_rl_type).performClick();
        HomeSubjectActivity subjects = TestApp.next(pub, HomeSubjectActivity.class);
        // The first subject item shows as 美术 and is stored as subject "1"; the right title button
        // confirms and finishes the picker.
        subjects.findViewById(R.id.public_tv_item1).performClick();
        subjects.findViewById(R.id.title_view_tv_right).performClick();
        back(pub, subjects);
        assertEquals("美术", TestApp.text(pub, R.id.pubic_tv_subject));
        // The send and notice rows each open the contact picker; picking row 0 and saving sets the
        // friend, stored by uid in awardUser and toastUser.
        for (int entry : new int[]{R.id.pubic_rl_send, R.id.pubic_rl_notice}) {
            pub.findViewById(entry).performClick();
            ContactsSelectActivity select = TestApp.next(pub, ContactsSelectActivity.class);
            shadowOf((ListView) select.findViewById(R.id.list)).performItemClick(0);
            select.findViewById(R.id.save).performClick();
            back(pub, select);
        }
        assertEquals("小丽", TestApp.text(pub, R.id.pubic_tv_send));
        ((EditText) pub.findViewById(R.id.public_et_input)).setText("我画的秋天");
        pub.findViewById(R.id.title_view_tv_right).performClick();
        TestApp.settle();

        assertEquals("你的作品发布成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> works = TestApp.server().store.findAll("work", "userno", me.get("userno"));
        Map<String, Object> w = works.get(0);
        // Exactly one work from this account, holding both pictures.
        assertEquals(1, works.size());
        assertEquals(2, w.get("pic").toString().split(",").length);
        assertEquals("1", w.get("subject"));
        assertEquals(String.valueOf(friend.get("uid")), w.get("awardUser"));
        assertEquals(String.valueOf(friend.get("uid")), w.get("toastUser"));
        assertEquals(true, w.get("asGift"));
        // A successful publish starts the main screen, whose feed must lead with the new work
        // under the author's name.
        MainActivity main = TestApp.next(pub, MainActivity.class);
        TestApp.settle();
        ListView feed = HomeFeedTest.feed(main, 0);
        assertEquals("我画的秋天", HomeFeedTest.item(feed, 0).title);
        assertEquals("小芳", TestApp.text(HomeFeedTest.row(feed, 0), R.id.home_item_tv_name));
    }

    @Test
    public void aRecordedVideoGoesUpThroughQiniuWithAVoiceNoteAndPlaysFromTheServer() throws Exception {
        Map<String, Object> me = TestApp.account(2, "李红");
        HomePublicActivity pub = publish(TestApp.main(me, R.id.main_rb_home).get(), "视频");
        FFmpegRecorderActivity recorder = recorder(pub);
        recorder.findViewById(R.id.start).performClick();
        // Pressing start creates the recording file in the interest folder; the test writes known
        // bytes into it to compare with what the server plays back.
        File video = new File(Environment.getExternalStorageDirectory(), "interest").listFiles()[0];
        byte[] bytes = "a short film".getBytes("UTF-8");
        write(video, bytes);
        // The second press stops the recording; thumbnail registers the size, length and frame the
        // cover picture is made from.
        recorder.findViewById(R.id.start).performClick();
        thumbnail(video);
        recorder.findViewById(R.id.ok).performClick();
        back(pub, recorder);
        TestApp.settle();

        ((EditText) pub.findViewById(R.id.public_et_input)).setText("我的第一段视频");
        RecordWidget widget = (RecordWidget) pub.findViewById(R.id.public_iv_widget);
        // Holds the voice button for a 3 second recording of the bytes "voice"; the feed later
        // reports voiceLength "3" and serves those bytes.
        TestApp.record(pub.findViewById(R.id.public_iv_voice), widget, 3, "voice".getBytes("UTF-8"));
        pub.findViewById(R.id.title_view_tv_right).performClick();
        TestApp.settle();

        assertEquals("你的作品发布成功", ShadowToast.getTextOfLatestToast());
        MainActivity main = TestApp.next(pub, MainActivity.class);
        TestApp.settle();
        ListView feed = HomeFeedTest.feed(main, 0);
        HomeModel w = HomeFeedTest.item(feed, 0);
        assertEquals("我的第一段视频", w.title);
        assertEquals("3", w.voiceLength);
        // The voice note and the video are both fetched from the URLs the feed gives, so upload,
        // storage and serving are checked end to end.
        assertEquals("voice", new String(fetch(w.subjectVoice), "UTF-8"));
        HomeFeedTest.row(feed, 0).findViewById(R.id.home_item_iv_img).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("video/mp4", play.getType());
        assertArrayEquals(bytes, fetch(play.getDataString()));
    }

    @Test
    public void aVideoPickedFromTheGalleryIsPublishedAsAVideo() throws Exception {
        Map<String, Object> me = TestApp.account(1, "小刚");
        HomePublicActivity pub = publish(TestApp.main(me, R.id.main_rb_home).get(), "相机");
        // The camera entry starts the camera first; cancelling leaves an empty grid whose position
        // 0 is the add tile.
        shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ((GridView) pub.findViewById(R.id.public_gv_img)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_public_tv_vfile).performClick();
        Intent gallery = shadowOf(pub).getNextStartedActivity();
        // The video file option asks for any video type.
        assertEquals("video/*", gallery.getType());
        File video = new File(pub.getCacheDir(), "dance.mp4");
        write(video, "dance".getBytes("UTF-8"));
        thumbnail(video);
        // The gallery result is the video's file URI; the metadata registered above lets the
        // screen make its cover picture.
        shadowOf(pub).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        TestApp.settle();
        ((EditText) pub.findViewById(R.id.public_et_input)).setText("跳舞");
        pub.findViewById(R.id.title_view_tv_right).performClick();
        TestApp.settle();

        assertEquals("你的作品发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> w = TestApp.server().store.find("work", "userno", me.get("userno"));
        assertEquals("跳舞", w.get("title"));
        // The stored video keeps its bytes, and the cover picture is stored as a non-empty pic
        // file.
        assertEquals("dance", new String(TestApp.server().store.file((String) w.get("vurl")), "UTF-8"));
        assertTrue(TestApp.server().store.file((String) w.get("pic")).length > 0);
    }

    @Test
    public void nothingToPublishIsRefused() throws Exception {
        Map<String, Object> me = TestApp.account(1, "小静");
        MainActivity main = TestApp.main(me, R.id.main_rb_home).get();
        HomePublicActivity pub = publish(main, "相册");
        Intent album = shadowOf(pub).getNextStartedActivity();
        // Cancelling the album leaves no photo, so the press is refused on the screen.
        shadowOf(pub).receiveResult(album, Activity.RESULT_CANCELED, null);
        pub.findViewById(R.id.title_view_tv_right).performClick();
        assertEquals("发布个图片吧", ShadowToast.getTextOfLatestToast());
        // The same album intent is answered again, now with a photo; the empty description is then
        // the next refusal.
        shadowOf(pub).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestApp.image(new File(pub.getCacheDir(), "a.jpg")))));
        pub.findViewById(R.id.title_view_tv_right).performClick();
        assertEquals("作品介绍不能为空哦！", ShadowToast.getTextOfLatestToast());

        // A second publish screen for video; leaving the recorder by its return button brings back
        // no video.
        pub = publish(main, "视频");
        FFmpegRecorderActivity recorder = recorder(pub);
        recorder.findViewById(R.id.btn_return).performClick();
        back(pub, recorder);
        pub.findViewById(R.id.title_view_tv_right).performClick();
        TestApp.settle();
        // This press reaches the server, which answers that the pic parameter is missing; the
        // toast shows that answer and no work is stored.
        assertEquals("缺少参数 pic", ShadowToast.getTextOfLatestToast());
        assertEquals(null, TestApp.server().store.find("work", "userno", me.get("userno")));
    }

    @Test
    public void aPublishRefusedOnceGoesThroughWithItsPhotoOnTheNextPress() throws Exception {
        Map<String, Object> me = TestApp.account(1, "小雨");
        HomePublicActivity pub = publish(TestApp.main(me, R.id.main_rb_home).get(), "相册");
        shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestApp.image(new File(pub.getCacheDir(), "rain.jpg")))));
        ((EditText) pub.findViewById(R.id.public_et_input)).setText("雨天");
        TestApp.server().store.list("user").remove(me); // the session lapses on the server
        pub.findViewById(R.id.title_view_tv_right).performClick();
        TestApp.settle();
        assertEquals("用户会话已经失效", ShadowToast.getTextOfLatestToast());
        // The photo and text stayed on the screen through the refusal, so the second press needs
        // no new input.
        TestApp.server().store.list("user").add(me);
        pub.findViewById(R.id.title_view_tv_right).performClick();
        TestApp.settle();
        assertEquals("你的作品发布成功", ShadowToast.getTextOfLatestToast());
        // One picture, not two: the retry did not add the photo again.
        assertEquals(1, TestApp.server().store.find("work", "userno", me.get("userno")).get("pic").toString().split(",").length);
    }

    @Test
    public void aPhotoDeletedFromSevenLeavesOneAddTile() throws Exception {
        HomePublicActivity pub = publish(TestApp.main(TestApp.account(1, "小溪"), R.id.main_rb_home).get(), "相册");
        Intent album = shadowOf(pub).getNextStartedActivity();
        Intent photo = new Intent().setData(Uri.fromFile(TestApp.image(new File(pub.getCacheDir(), "p.jpg"))));
        // Answering the same album intent seven times adds the same photo seven times.
        for (int i = 0; i < 7; i++)
            shadowOf(pub).receiveResult(album, Activity.RESULT_OK, photo);
        GridView grid = (GridView) pub.findViewById(R.id.public_gv_img);
        // The long-click listener is called directly for position 0, the first photo, which
        // deletes it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(7, grid.getAdapter().getCount()); // six photos and the add tile
    }

    /** What the media framework reads of a video for its thumbnail. */
    static void thumbnail(File video) {
        // Registered by path: 320 by 240, a 2000 ms duration, and a frame at 1,000,000
        // microseconds, which is 1 second and inside that duration, since MediaMetadataRetriever
        // takes frame times in microseconds.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    static void write(File f, byte[] bytes) throws Exception {
        // Replaces the file's content with exactly these bytes.
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
    }

    static byte[] fetch(String url) throws Exception {
        // HttpServiceUtil.read gives the body as a String, encoded back as UTF-8, so only text
        // bodies return byte for byte; the tests therefore upload UTF-8 text.
        return HttpServiceUtil.read(new URL(url).openStream()).getBytes("UTF-8");
    }

    @Test
    public void theRecorderClosesWithNowhereToRecordAndLeavingItEndsTheRecording() throws Exception {
        MainActivity main = TestApp.main(TestApp.account(2, "李红"), R.id.main_rb_home).get();
        File folder = new File(Environment.getExternalStorageDirectory(), "interest");
        // With a plain file in the way the recorder cannot make its folder and finishes at once;
        // deleting the file lets the next recorder run.
        folder.createNewFile(); // a file where the recordings' folder should be
        assertTrue(recorder(publish(main, "视频")).isFinishing());
        folder.delete();

        FFmpegRecorderActivity recorder = recorder(publish(main, "视频"));
        recorder.findViewById(R.id.start).performClick();
        SurfaceView preview = (SurfaceView) recorder.findViewById(R.id.videoView);
        // Destroying the preview surface after start is what leaving the app does; after three
        // idle seconds the timer reads zero, so the recording stopped instead of counting on.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceDestroyed(preview.getHolder()); // the user leaves for the home screen
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("00:00:00", TestApp.text(recorder, R.id.arc_hf_video_timer));
    }
}
