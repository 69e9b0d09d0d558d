package com.sollania.android;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollania.android.model.PrefApp;
import com.sollania.android.model.User;
import com.sollania.android.recharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start (README): stores the user as sign-in would (sign-in is not part of this code), runs
 * MainActivity under Robolectric against the server named by api.url, and prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        PrefApp.setUser(RuntimeEnvironment.getApplication(), new User(Integer.getInteger("user", 1)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServerTest.tick(3000);
        ServerTest.await(() -> false);
        System.out.println("\n" + activity.getTitle() + "\n[" + text(activity.findViewById(R.id.vente))
                + "] [" + text(activity.findViewById(R.id.porta)) + "]");
        View state = activity.findViewById(R.id.status_page_sous);
        if (state.getVisibility() == View.VISIBLE) {
            System.out.println(text(state));
        }
        RecyclerView list = activity.findViewById(R.id.sous_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(text(list.getChildAt(i)));
        }
    }

    /** The texts of a view and of its shown children, on one line. */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String part = text(((ViewGroup) view).getChildAt(i));
            line.append(line.length() > 0 && !part.isEmpty() ? "  " : "").append(part);
        }
        return line.toString();
    }
}
