/*
 * Shared steps that drive the app the way a user and the device would. One API server per JVM is
 * started on first use by server(), and every step reaches it through that method. account and
 * work write rows straight into its store, while login, main, launch and next build real
 * activities and read the screens those activities start. Most steps end in settle(), which waits
 * for the request pool and the main looper to go quiet, so the next assertion sees replies already
 * applied.
 */
package com.nortebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortebex.server.ApiServer;
import com.nortebex.server.AuthApi;
import com.nortebex.server.Store;
import com.nortebex.ui.LoginActivity;
import com.nortebex.ui.MainActivity;
import com.zenlelin.opp.im.utils.ThreadUtil;
import com.zenlelin.opp.im.widget.RecordWidget;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/** Starts the API server replacement where the server setting points, and the app from its manifest; steps tests share. */
public class TestApp {
    /**
     * Created once and kept for the whole JVM, so rows one test writes stay visible to later tests
     * in the same run.
     */
    private static ApiServer server;

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                // Only the port of the URI in the nortebex.server system property is used. The
                // IOException is rethrown unchecked, so callers need not declare it.
                server = new ApiServer().start(URI.create(System.getProperty("nortebex.server")).getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Never reset, so every account in a run gets its own phone. The first is 13900000001 and the
     * next is 13900000002.
     */
    private static int phones;

    /** A new account as registering makes it, with a name and avatar when name is given; its password is "secret1". */
    public static Map<String, Object> account(int identity, String name) {
        Map<String, Object> u = AuthApi.newUser(server().store, String.valueOf(13900000000L + ++phones), "secret1", identity);
        // Without a name, neither username nor headpic is set here. The login tests rely on this
        // to reach the profile screens.
        if (name != null) {
            u.put("username", name);
            u.put("headpic", "upload/face.png");
        }
        return u;
    }

    /** A work as publishing leaves it on the server, made now; fields (name, value, ...) add to or replace its values. */
    public static Map<String, Object> work(Map<String, Object> author, String title, Object... fields) {
        // Defaults come first and the extra pairs are laid over them with putAll. So work(a, "t",
        // "subject", "2") stores subject "2" in place of "1".
        Map<String, Object> w = Store.row("userno", author.get("userno"), "title", title, "content", title, "pic", "upload/w.png",
                "subject", "1", "createtime", System.currentTimeMillis());
        w.putAll(Store.row(fields));
        return server().store.insert("work", w);
    }

    /** Logs the account in through the login screen, as a user does; returns the screen it went on to. */
    public static Intent login(Map<String, Object> user) {
        return login((String) user.get("userid"), (String) user.get("password"));
    }

    public static Intent login(String phone, String password) {
        // setup() takes the screen through create, start and resume, as opening it would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        // The login request runs on the request pool. Without this wait, the click would not yet
        // have started any screen.
        settle();
        // Null when the login started nothing, which is how a refused password shows.
        return shadowOf(login).getNextStartedActivity();
    }

    /** The main screen on a tab (its button's id), as the user's login opens it; user null: as it opens again later. */
    public static ActivityController<MainActivity> main(Map<String, Object> user, int tab) {
        // With no intent, the screen gets none of the extras a login passes on.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, user == null ? null : login(user)).setup();
        main.get().findViewById(tab).performClick();
        settle();
        return main;
    }

    /** The launcher activity the manifest names, started as Android would. */
    public static Activity launch() throws ClassNotFoundException {
        // The server must be listening before the app sends its first requests.
        server();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first launcher activity of this package. An empty result throws here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // The same intent is made explicit for the resolved class, so the activity still sees the
        // launcher action and category.
        return Robolectric.buildActivity(cls, main.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
    }

    /** The screen the activity started last, built from its intent as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Robolectric removes the intent it returns, so a second call gets the screen started
        // after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Lets requests finish and their callbacks run on the main looper, as on the device: until the request threads are
     * done and the main looper has had nothing to run for 15 rounds of 20 ms (which also covers the short threads of
     * the chat and upload stand-ins), 10 s at most.
     */
    public static void settle() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ThreadUtil.executorService;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // Counts quiet rounds. Any running or queued request, or pending main-looper work, resets
        // the count to 0. Fifteen quiet rounds in a row, about 300 ms, end the wait. Reaching the
        // 10 s limit just returns, without failing.
        for (int quiet = 0; quiet < 15 && System.currentTimeMillis() < end; ) {
            sleep(20);
            quiet = requests.getActiveCount() > 0 || !requests.getQueue().isEmpty() || !main.isIdle() ? 0 : quiet + 1;
            // Runs what finished requests posted, so their callbacks apply before the next check.
            main.idle();
        }
    }

    /** Runs the steps and holds back the request they start, as a slow server would: it goes out when the task returned is run. */
    public static Runnable slowReply(Runnable steps) {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ThreadUtil.executorService;
        final CountDownLatch go = new CountDownLatch(1);
        Runnable busy = () -> {
            try {
                go.await();
            } catch (InterruptedException e) {
            }
        };
        // Fills the pool with tasks that block on the latch. A request the steps submit then
        // cannot start and waits in the queue.
        for (int i = 0; i < requests.getMaximumPoolSize(); i++)
            requests.execute(busy);
        steps.run();
        Runnable held;
        // Drains the blocking fillers from the queue up to the first other task. A null, meaning
        // no request was queued, also stops the loop and is returned.
        while ((held = requests.getQueue().poll()) == busy)
            ;
        // Releases the fillers already running. The held request was taken off the queue, so it
        // runs only when the caller runs it.
        go.countDown();
        return held;
    }

    /** Waits out the day's last minute, so that "today" stays one date for the app and the server through a test. */
    public static void sameDay() {
        // Milliseconds left until the next local midnight.
        long left = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis();
        // At 23:59:30, left is 30000, so the sleep is 31000 ms and the test goes on just after
        // midnight.
        if (left < 60000)
            sleep(left + 1000);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turns an interruption into an unchecked failure, so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    public static String text(View root, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The drawable resource the image view id shows. */
    public static int drawable(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The text of the view id in each row of the list, its header and footer left out. */
    public static List<String> texts(ListView list, int id) {
        // Requires a list with headers or footers, so that its adapter is the wrapping
        // HeaderViewListAdapter. Reading the wrapped adapter skips those rows.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++)
            out.add(text(rows.getView(i, null, list), id));
        return out;
    }

    /** Clicks the view under root that shows the text. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        assertTrue("no view " + text, v != null);
        v.performClick();
    }

    /**
     * Searches depth first in child order. A view is checked before its children, any TextView
     * subclass such as a Button can match, and the first hit is returned.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null)
                return f;
        }
        return null;
    }

    /** Opens a dropdown and taps its row. */
    public static void pick(Activity a, int view, int row) {
        a.findViewById(view).performClick();
        // The dropdown is the popup the app showed last.
        ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popu_lv_select);
        // Passes row as both the position and the id to the item listener.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        settle();
    }

    /** A finger dragging over the view from one height to another and letting go. */
    public static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // All events share the down time t and x = 10; only y changes.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** Scrolls to the list's end and past it, as a finger does, which loads the next page. */
    public static void scrollPastEnd(AbsListView list) {
        // Settling after the jump lets the list lay out at its end before the drag pulls past it.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        // A finger moving up from 300 to 100 pulls the content beyond the last row.
        drag(list, 300, 100);
        settle();
    }

    /** Runs the step while the endpoint fails: it answers an error status, or, broken, an HTTP 500 as a lost connection fails. */
    public static void failing(String path, boolean broken, Runnable step) {
        // route returns the handler it replaces, which is kept so it can be put back.
        ApiServer.Route real = server().route(path, r -> {
            if (broken)
                throw new IllegalStateException("down");
            // An ordinary API error with code 2 and a message for the app to show.
            throw new ApiServer.ApiError(2, "服务器忙");
        });
        try {
            step.run();
        } finally {
            // Restored in finally, so even a failing step leaves the real endpoint for the next
            // test.
            server().route(path, real);
        }
    }

    /** A picture as the camera, the album or a crop leaves it. */
    public static File image(File file) throws IOException {
        // Creates any missing folders, so the file can go in a new directory.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A blank 60 by 40 JPEG at quality 90, enough for the app to load as a picture.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Holds the record button for the seconds while the microphone gives voice (MediaRecorder writes nothing here), then lets go. */
    public static void record(View button, RecordWidget widget, int seconds, byte[] voice) throws IOException {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Written after the press and before time passes, so the widget's file holds these bytes
        // when the button is released.
        FileOutputStream out = new FileOutputStream(widget.getVoicePath());
        out.write(voice);
        out.close();
        // Advances the main looper's clock by the given seconds, which makes up the time between
        // press and release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The release takes the advanced uptime, so its event time comes after the hold.
        t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
    }
}
