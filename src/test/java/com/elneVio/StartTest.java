/*
 * Tests the app's start screen, the More apps screen, and clearing the task from recents, each
 * under Robolectric against the stub server. The start test checks the service and ad set up by
 * MainActivity, the three tabs and the first latest videos. The More apps tests cover the app
 * list, the store link and the offline case. The last test serves a video over a socket it
 * controls, so a download is caught half done when the service's onTaskRemoved runs.
 */
package com.elneVio;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import model.ModelVideoList;
import support.ImageStorage;
import support.ManagerDW;
import support.OnClearFromRecentService;

/**
 * The start (MainActivity), More apps and clearing the task from recents.
 */
public class StartTest extends AppTestCase {

    @Test
    public void startShowsTheSectionsWithLatestVideosAndOpensMoreApps() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first, so the non-null check below shows that this start created the ad.
        Utility.mInterstitialAd = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Start-up must start OnClearFromRecentService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), service.getComponent().getClassName());
        assertNotNull(Utility.mInterstitialAd);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Video", tabs.getTabAt(0).getText().toString());
        assertEquals("Text", tabs.getTabAt(1).getText().toString());
        assertEquals("DP Images", tabs.getTabAt(2).getText().toString());

        final RecyclerView list = activity.findViewById(R.id.latest_recycler_view);
        // Waits for both the ten adapter items and some laid-out rows, since only laid-out rows
        // have text to read.
        waitFor("the latest videos", () -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        List<String> newest = Arrays.asList("Video 17", "Video 12", "Video 7", "Video 2", "Video 19",
                "Video 14", "Video 9", "Video 4", "Video 21", "Video 16");
        List<String> rows = rowTexts(list, R.id.txtVideoTitle);
        // Only the rows that fit on the test screen are compared, against the same number of
        // newest titles.
        assertEquals(newest.subList(0, rows.size()), rows);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns true when the menu item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_moreapp, 0));
        assertEquals(MoreAppActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsListsTheServersAppsAndOpensTheirStorePage() {
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerViewMoreApp);
        waitFor("the apps", () -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Notes Lite", "Photo Frames", "Quiz Time"), rowTexts(list, R.id.txtAppName));

        // button3 in the second row belongs to "Photo Frames".
        list.getChildAt(1).findViewById(R.id.button3).performClick();
        Intent store = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened through a market URI built from the app's package name.
        assertEquals("market://details?id=com.example.frames", store.getDataString());
    }

    @Test
    public void moreAppsWithoutNetworkToastsAndCloses() {
        // Taken offline before the build, because the screen checks the network during setup.
        goOffline();
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
        // The screen closes itself after the toast.
        assertTrue(activity.isFinishing());
    }

    /**
     * The server's clip is a few KB, so a download of it straight from the stub server would end
     * before it could be cancelled: here its bytes come over a connection that sends the first half,
     * holds the rest until the service has run, then sends it, so a download left running would
     * complete.
     */
    @Test
    public void clearFromRecentsCancelsTheRunningDownloadAndItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ModelVideoList video = new ModelVideoList();
        video.setId("1");
        video.setName("Video 1");
        video.setVideourl("http://media.example/uploads/videos/clip_1.mp4");
        final byte[] clip;
        // Fetches the clip's bytes once through the video's URL, so the local socket serves the
        // same content.
        try (InputStream in = new URL(video.getVideourl()).openStream()) {
            clip = in.readAllBytes();
        }
        // Port 0 picks a free port; a backlog of 1 on loopback is enough for the single download
        // connection.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final CountDownLatch release = new CountDownLatch(1);
        Thread serving = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
                // Reads header lines until the blank line that ends the request.
                while (!request.readLine().isEmpty()) {
                    // the request's headers
                }
                OutputStream out = socket.getOutputStream();
                // Content-Length declares the whole clip, so the client keeps waiting for the held
                // second half.
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: " + clip.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
                // Integer division splits the clip; for example, 5001 bytes go out as 2500, then
                // 2501.
                out.write(clip, 0, clip.length / 2);
                out.flush();
                // Holds the rest until the service has run.
                release.await();
                out.write(clip, clip.length / 2, clip.length - clip.length / 2);
            } catch (Exception e) {
                // the download was cancelled and its connection closed
            }
        });
        serving.start();
        try {
            // Points the download at the local socket, not the stub server.
            String url = "http://localhost:" + server.getLocalPort() + "/uploads/videos/clip_1.mp4";
            ManagerDW.getInstance().callDownload(app, video.getId(), url, "Video 1.mp4", video);
            final File file = ImageStorage.getDownloadedImage("Video 1.mp4");
            final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // A partly written file and one progress notification show the download is running.
            waitFor("the download's progress", () -> file.exists() && shadowOf(nm).size() == 1);

            // Builds the service and calls onTaskRemoved directly with no Intent.
            Robolectric.buildService(OnClearFromRecentService.class).create().get().onTaskRemoved(null);
            // Sends the rest now, so a download that was not cancelled would complete and keep its
            // file.
            release.countDown();
            waitFor("the download to end", () -> !file.exists() && shadowOf(nm).size() == 0);
        } finally {
            // Counting down again has no effect if already released, and frees the serving thread
            // when an assertion failed earlier.
            release.countDown();
            // Closing the socket also ends accept if no connection ever came.
            server.close();
        }
    }
}
