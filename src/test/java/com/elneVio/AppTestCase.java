package com.elneVio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/**
 * Runs a test inside Robolectric against the stub API server, which starts once per run, with
 * what the host does at start (PicassoProvider), and helpers to wait for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The stub server's own context: its handler answers as the server does. */
    public static HttpContext api;

    @BeforeClass
    public static void startServer() {
        api = ApiServer.ensureStarted();
    }

    @Before
    public void createPicassoProvider() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.elneVio.com.squareup.picasso");
    }

    /**
     * Runs the main looper, moving its clock on with the real one, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a second, so that answers which change nothing come in too. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    /**
     * The texts of the view with this id in the list's laid-out rows, top to bottom.
     */
    public static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(textId);
            if (text instanceof TextView) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /**
     * The next activity the app asked to start, or null.
     */
    public static Intent nextStartedActivity() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Takes the device off the network, as the app's connectivity checks see it. */
    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Until closed, the server's requests on this path (and below it) go to this handler; {@code
     * api.getHandler()} still answers them as the stub server does.
     */
    public static AutoCloseable answerWith(String path, HttpHandler handler) {
        HttpServer server = api.getServer();
        HttpContext context = server.createContext(path, handler);
        return () -> server.removeContext(context);
    }

    /** Until closed, the server answers requests on this path with this body, status 200. */
    public static AutoCloseable answerWith(String path, String body) {
        return answerWith(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /**
     * Until closed, requests on this path whose query holds this text wait for the latch, then are
     * answered as the stub server does; the path's other requests are answered at once.
     */
    public static AutoCloseable holdAnswers(String path, String queryPart, CountDownLatch release) {
        return answerWith(path, exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null && query.contains(queryPart)) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            api.getHandler().handle(exchange);
        });
    }
}
