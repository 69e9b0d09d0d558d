/*
 * Sends GET requests to the recharge server and posts each outcome to the main thread, using one
 * background thread that every DBase shares because the executor is static. Callers set the user
 * and page with child and page, then call setOnSingleValueListener. It builds the listrecharge URL
 * from those fields, hands it to webServer and parses the answer into a DataSnap plus the total
 * and page counts. The api.url property redirects only URLs that start with SERVER.
 */
package com.sollania.android.DBase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the recharge web server. Requests run one after another off the main thread, and
 * listeners are called on the main thread. The server is https://api.example/web/, or the root
 * named by the system property api.url.
 */
public class DBase {
    private static final String SERVER = "https://api.example/web/";
    /**
     * Static, so requests from all DBase instances queue on this one thread and run in the order
     * they were sent.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Posts through the main looper, so listener callbacks run on the UI thread and may touch
     * views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * These fields are read only when setOnSingleValueListener builds its URL, so child and page
     * must be set before it; both stay 0 until set.
     */
    private int user;
    private int page;

    public DBase(Context context) {
    }

    /**
     * Sets the user and returns this same object so calls can be chained, as in child(1).page(2).
     */
    public DBase child(int user) {
        this.user = user;
        return this;
    }

    public DBase page(int page) {
        this.page = page;
        return this;
    }

    /** Asks for the page of the user's rows; no rows gives a null snapshot. */
    public void setOnSingleValueListener(final OnValueEventListenerWithTotal listener) {
        // With user 1 and page 2, the text ?api=listrecharge&iduser=1&page=2 is appended to
        // SERVER.
        webServer(SERVER + "?api=listrecharge&iduser=" + user + "&page=" + page, new ResponseListner() {
            @Override
            public void onCompliteListener(String response) {
                try {
                    // read decoded the body as ISO-8859-1, one char per byte, so
                    // getBytes(ISO-8859-1) gets back the raw bytes, which are then decoded as
                    // UTF-8.
                    JSONObject o = new JSONObject(new String(response.getBytes("ISO-8859-1"), "UTF-8"));
                    JSONArray data = o.getJSONArray("data");
                    // An empty data array gives a null snapshot, which listeners take to mean no
                    // rows; a missing data, total or pages key throws JSONException and goes to
                    // onCancel.
                    listener.onDataChange(data.length() == 0 ? null : new DataSnap(data),
                            o.getInt("total"), o.getInt("pages"));
                } catch (JSONException | IOException e) {
                    listener.onCancel(e.toString());
                }
            }

            @Override
            public void onErrorListener(String error) {
                listener.onCancel(error);
            }
        });
    }

    /**
     * Makes the same request for callers that do not need the total and page counts; errors pass
     * through unchanged.
     */
    public void setOnSingleValueListener(final OnValueEventListener listener) {
        setOnSingleValueListener(new OnValueEventListenerWithTotal() {
            @Override
            public void onDataChange(DataSnap snapshot, int total, int pages) {
                listener.onDataChange(snapshot);
            }

            @Override
            public void onCancel(String databaseError) {
                listener.onCancel(databaseError);
            }
        });
    }

    public void webServer(String url, ResponseListner listener) {
        webServer(url, 30000, listener);
    }

    /** Hands the body over decoded as ISO-8859-1; an answer that is not 2xx goes to onErrorListener. */
    public void webServer(final String url, final int timeout, final ResponseListner listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    // When api.url is set, every occurrence of SERVER in the URL is replaced by
                    // that root.
                    String root = System.getProperty("api.url");
                    String address = root == null ? url : url.replace(SERVER, root);
                    // Going through URI rejects a malformed address with URISyntaxException and
                    // escapes non-ASCII characters before the connection is opened.
                    HttpURLConnection c = (HttpURLConnection) new URL(new URI(address).toASCIIString()).openConnection();
                    c.setConnectTimeout(timeout);
                    c.setReadTimeout(timeout);
                    // Any 2xx code counts as success; any other code, such as 404, becomes the
                    // error text HTTP 404 and no body is read.
                    if (c.getResponseCode() / 100 == 2) {
                        body = read(c.getInputStream());
                    } else {
                        error = "HTTP " + c.getResponseCode();
                    }
                    c.disconnect();
                } catch (IOException | URISyntaxException e) {
                    error = e.toString();
                }
                // The posted runnable picks the listener call by whether body is null, so an empty
                // 2xx body still goes to onCompliteListener.
                final String response = body;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            listener.onCompliteListener(response);
                        } else {
                            listener.onErrorListener(message);
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // ISO-8859-1 maps each byte to exactly one char, so no byte is lost before
        // setOnSingleValueListener decodes the text again as UTF-8.
        return out.toString("ISO-8859-1");
    }

    public interface OnValueEventListenerWithTotal {
        void onDataChange(DataSnap snapshot, int total, int pages);

        void onCancel(String databaseError);
    }

    public interface OnValueEventListener {
        void onDataChange(DataSnap snapshot);

        void onCancel(String databaseError);
    }

    public interface ResponseListner {
        void onCompliteListener(String response);

        void onErrorListener(String error);
    }
}
