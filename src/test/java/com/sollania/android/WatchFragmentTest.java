/*
 * Checks WatchFragment's list and counters against the server from ServerTest. It covers the first
 * page, paging through the footer, a failed page or load with retry, the empty state and a
 * malformed row. It also covers pull to refresh, the counters refreshed every three seconds, the
 * two type buttons and the pending USSD row. Most tests start user 1 and wait with await for the
 * adapter count. Some swap api.url to make DBase fail or to reach a canned server.
 */
package com.sollania.android;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollania.android.model.PrefApp;
import com.sollania.android.recharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class WatchFragmentTest extends ServerTest {

    /**
     * The adapter count includes the footer or the placeholder rows.
     */
    int count() {
        return list().getAdapter().getItemCount();
    }

    String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredUsersFirstPage() throws Exception {
        // Start and the first check share a block synchronized on server; 5 is the number of
        // placeholder rows shown before any page arrives.
        synchronized (server) {
            start(1);
            assertEquals("skeleton rows while loading", 5, count());
        }
        // 11 is the ten rows of page one plus the footer, which shows because user 1 has more rows
        // than are loaded.
        await(() -> count() == 11);
        assertEquals("ten rows and the footer", 11, count());
        View row = list().getLayoutManager().findViewByPosition(0);
        // Dates show as hours:minutes day/month/year and amounts with DT after them.
        assertEquals("08:20 17/12/2026", text(row, R.id.txt_item_sous_date2));
        assertEquals("PORTABILITE", text(row, R.id.txt_item_sous_type));
        assertEquals("5 DT", text(row, R.id.txt_item_sous_montant));
        assertEquals("Groupe Sud", text(row, R.id.txt_item_groupe));
        assertEquals("55100012", tel(0));
    }

    @Test
    public void theFooterLoadsTheNextPage() throws Exception {
        start(1);
        await(() -> count() == 11);
        // Bringing the footer at position 10 into view is what asks for page two.
        list().scrollToPosition(10);
        await(() -> list().getLayoutManager().findViewByPosition(10) != null);
        // Advances the looper clock 200 ms, so posts delayed within that time run before the wait.
        tick(200);
        await(() -> count() == 12);
        // 12 is every row of user 1, and with all of them loaded the footer is gone.
        assertEquals("all twelve rows, no footer", 12, count());
        list().scrollToPosition(11);
        await(() -> tel(11) != null);
        assertEquals("22100001", tel(11));
    }

    @Test
    public void aFailedPageTurnsTheFooterIntoARetryRow() throws Exception {
        start(1);
        await(() -> count() == 11);
        // Port 1 makes the page request fail.
        System.setProperty("api.url", "http://127.0.0.1:1/");
        list().scrollToPosition(10);
        await(() -> list().getLayoutManager().findViewByPosition(10) != null);
        tick(200);
        // The footer is the row with no tel view, and its error line must be showing.
        await(() -> tel(10) == null && list().getLayoutManager().findViewByPosition(10)
                .findViewById(R.id.line_footer_error).getVisibility() == View.VISIBLE);
        View footer = list().getLayoutManager().findViewByPosition(10);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.line_footer_error).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.progress_footer).getVisibility());
        // The server is restored before the footer's reload, which then fetches page two.
        System.setProperty("api.url", root);
        footer.findViewById(R.id.txt_footer_reload).performClick();
        await(() -> count() == 12);
        assertEquals(12, count());
    }

    @Test
    public void aUserWithoutRowsSeesTheSearchState() throws Exception {
        // User 2 has no rows, so DBase passes a null snapshot and the search state shows with its
        // button, child 1, hidden.
        start(2);
        View state = activity.findViewById(R.id.status_page_sous);
        await(() -> state.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(0, count());
        assertEquals(View.GONE, ((ViewGroup) state).getChildAt(1).getVisibility());
    }

    @Test
    public void aMalformedRowIsSkipped() throws Exception {
        // This canned server answers any path with two rows: the first lacks date, number, amount
        // and group and must be dropped, leaving only the second.
        HttpServer canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", exchange -> {
            byte[] body = ("{\"total\":2,\"pages\":1,\"data\":[{\"id\":1,\"type\":\"VENTE\"},{\"id\":2,"
                    + "\"date\":1765958400000,\"type\":\"VENTE\",\"numero\":\"22100002\",\"montant\":5,"
                    + "\"titre_groupe\":\"G\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        canned.start();
        System.setProperty("api.url", "http://127.0.0.1:" + canned.getAddress().getPort() + "/");
        start(1);
        // One row is shown and no footer, although the total says two.
        await(() -> count() == 1);
        canned.stop(0);
        assertEquals(1, count());
        assertEquals("22100002", tel(0));
    }

    @Test
    public void aFailedLoadShowsTheErrorStateWhoseButtonLoadsAgain() throws Exception {
        // The first load fails, so the state view shows with its reload button visible.
        System.setProperty("api.url", "http://127.0.0.1:1/");
        start(1);
        ViewGroup state = activity.findViewById(R.id.status_page_sous);
        await(() -> state.getVisibility() == View.VISIBLE);
        Button again = (Button) state.getChildAt(1);
        assertEquals(View.VISIBLE, again.getVisibility());
        System.setProperty("api.url", root);
        again.performClick();
        // Clicking reload shows the 5 placeholder rows at once, before any answer.
        assertEquals("skeleton rows while loading", 5, count());
        await(() -> count() == 11);
        assertEquals(11, count());
        assertEquals(View.GONE, state.getVisibility());
    }

    @Test
    public void pullToRefreshShowsTheServersRowsFromPageOne() throws Exception {
        start(1);
        await(() -> count() == 11);
        // Changes the server's data as another client would; after this, user 1 has fifteen rows,
        // led by 22100015.
        call("api=xupdaterech&tablename=VENTE&iduser=1");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_sous_stat);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, and
        // calling it directly acts as a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        synchronized (server) {
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            // Scrolling while the reload is pending must lay out no rows, since the old ones were
            // cleared.
            list().scrollBy(0, 500);
            assertEquals("no rows while they reload", 0, list().getChildCount());
        }
        await(() -> "22100015".equals(tel(0)) && !swipe.isRefreshing());
        assertEquals("22100015", tel(0));
        assertEquals("22100014", tel(1));
        assertEquals("page one of fifteen rows and the footer", 11, count());
    }

    @Test
    public void theCountersFollowTheServerEveryThreeSeconds() throws Exception {
        start(1);
        Button vente = activity.findViewById(R.id.vente);
        Button porta = activity.findViewById(R.id.porta);
        assertEquals("VENTE", vente.getText().toString());
        // Before the first tick the button shows its plain label; after 3000 ms the counters have
        // been fetched.
        tick(3000);
        await(() -> porta.getText().toString().equals("2 Portabilités"));
        assertEquals("3 VENTES", vente.getText().toString());
        // After this change, the Portabilité count shown for user 1 drops to 0 on the next tick.
        call("api=xupdaterech&tablename=PORTABILITE&iduser=2");
        tick(3000);
        await(() -> porta.getText().toString().equals("0 Portabilités"));
        assertEquals("0 Portabilités", porta.getText().toString());
        // leaving the screen stops the loop
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().getFragments().get(0)).commitNow();
        // The test passes if this tick raises nothing now that the fragment is gone.
        tick(3000);
    }

    @Test
    public void theButtonsTakeTheWaitingRequests() throws Exception {
        start(1);
        await(() -> count() == 11);
        Button vente = activity.findViewById(R.id.vente);
        Button porta = activity.findViewById(R.id.porta);
        // Clicking VENTE reloads the list with the waiting VENTE requests, 22100015 first, and its
        // counter drops to 0 while Portabilités stays at 2.
        vente.performClick();
        await(() -> "22100015".equals(tel(0)) && vente.getText().toString().startsWith("0"));
        assertEquals("22100015", tel(0));
        assertEquals("0 VENTES", vente.getText().toString());
        assertEquals("2 Portabilités", porta.getText().toString());
        porta.performClick();
        await(() -> "55100017".equals(tel(0)) && porta.getText().toString().startsWith("0"));
        assertEquals("55100017", tel(0));
        assertEquals("0 Portabilités", porta.getText().toString());
    }

    @Test
    public void aPendingRowInTheListReloadsItOnTheNextTick() throws Exception {
        start(1);
        await(() -> count() == 11);
        // A pending id of 99 is not in the list, so the next tick leaves the list as it was and
        // keeps the pending id.
        PrefApp.setUssdid(activity, 99);
        PrefApp.setUssdtype(activity, "VENTE");
        call("api=xupdaterech&tablename=VENTE&iduser=1");
        tick(3000);
        await(() -> false);
        assertEquals("no reload without the pending row", "55100012", tel(0));
        assertEquals(99, PrefApp.getUssdid(activity));

        // Id 8 is in the list, so the next tick reloads it and clears the pending id to 0 and the
        // type to the empty string.
        PrefApp.setUssdid(activity, 8);
        tick(3000);
        await(() -> "22100015".equals(tel(0)));
        assertEquals("22100015", tel(0));
        assertEquals(0, PrefApp.getUssdid(activity));
        assertEquals("", PrefApp.getUssdtype(activity));
    }
}
