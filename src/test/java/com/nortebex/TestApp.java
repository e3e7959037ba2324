package com.nortebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import android.widget.EditText;

import com.nortebex.server.ApiServer;
import com.nortebex.server.AuthApi;
import com.nortebex.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Map;

/** Starts the API server replacement where the server setting points, and the app from its manifest. */
public class TestApp {
    private static ApiServer server;

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = new ApiServer().start(URI.create(System.getProperty("nortebex.server")).getPort());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    private static int phones;

    /** A new account as registering makes it, with a name and avatar when name is given; its password is "secret1". */
    public static Map<String, Object> account(int identity, String name) {
        Map<String, Object> u = AuthApi.newUser(server().store, String.valueOf(13900000000L + ++phones), "secret1", identity);
        if (name != null) {
            u.put("username", name);
            u.put("headpic", "upload/face.png");
        }
        return u;
    }

    /** Logs the account in through the login screen, as a user does; returns the screen it went on to. */
    public static Intent login(Map<String, Object> user) {
        return login((String) user.get("userid"), (String) user.get("password"));
    }

    public static Intent login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        settle();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs the account in and opens the main screen's me tab, as a user does. */
    public static com.nortebex.ui.MainActivity mine(Map<String, Object> user) {
        com.nortebex.ui.MainActivity main = Robolectric.buildActivity(com.nortebex.ui.MainActivity.class, login(user)).setup().get();
        main.findViewById(R.id.main_rb_mine).performClick();
        settle();
        return main;
    }

    /** The launcher activity the manifest names, started as Android would. */
    public static Activity launch() throws ClassNotFoundException {
        server();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, main.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
    }

    /** Lets requests finish and their callbacks run on the main looper, as on the device. */
    public static void settle() {
        for (int i = 0; i < 100; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
