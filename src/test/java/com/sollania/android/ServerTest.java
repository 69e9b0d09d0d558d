/*
 * Gives each test its own RechargeServer on a free port and points DBase at it through the api.url
 * property, which is cleared again afterwards. Subclasses call start to store a user and launch
 * MainActivity. They then use await and tick to let background answers and delayed posts run on
 * the main looper.
 */
package com.sollania.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollania.android.model.PrefApp;
import com.sollania.android.model.User;
import com.sollania.android.recharge.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.RechargeServer;

/** Runs MainActivity against the stand-in server, loaded with stubs/recharge.txt. */
public abstract class ServerTest {
    RechargeServer server;
    String root;
    MainActivity activity;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back with getPort.
        server = new RechargeServer(0, Paths.get("stubs/recharge.txt"));
        root = "http://127.0.0.1:" + server.getPort() + "/";
        System.setProperty("api.url", root);
    }

    @After
    public void stopServer() {
        System.clearProperty("api.url");
        server.stop();
    }

    MainActivity start(int user) throws Exception {
        // The user is stored before setup runs onCreate, so the screen loads this user.
        PrefApp.setUser(RuntimeEnvironment.getApplication(), new User(user));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Runs the main looper until done holds, for 3 s at most. */
    static void await(Callable<Boolean> done) throws Exception {
        // Idles the main looper so handler posts from the DBase thread are delivered, then sleeps
        // 10 ms to let that thread progress. On timeout it returns quietly, and the caller's
        // assertions report the failure.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
        }
    }

    /**
     * Advances the looper clock and runs posts delayed by up to millis, such as the three-second
     * counter refresh.
     */
    static void tick(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Calls the server as another client would. */
    void call(String query) throws IOException {
        // Opening and closing the stream is enough to send the GET; the answer is ignored.
        new URL(root + "?" + query).openStream().close();
    }

    RecyclerView list() {
        return activity.findViewById(R.id.sous_recycler);
    }

    /** The tel shown by the row at that position, or null for the footer. */
    String tel(int position) {
        View row = list().getLayoutManager().findViewByPosition(position);
        // The footer row has no tel view, so it gives null, as does a position not yet laid out.
        TextView tel = row == null ? null : (TextView) row.findViewById(R.id.txt_item_sous_tel);
        return tel == null ? null : tel.getText().toString();
    }
}
