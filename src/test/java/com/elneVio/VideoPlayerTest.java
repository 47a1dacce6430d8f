/*
 * Tests the video player and the Library against the stub API and a temporary external storage
 * folder. Each test goes through openPlayer, which taps the first Latest row, builds the player
 * from the captured intent and keeps the main screen in main for later Library checks. download
 * taps the button and waits for its label to read Downloaded; saved gives the file that should be
 * written, which the @Before step deletes so no test sees an earlier test's file. The last test
 * swaps Database's writable database for one whose cursors it records.
 */
package com.elneVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import database.Database;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.ModelVideoList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import support.ImageStorage;

/**
 * The player (VideoViewActivity) reached from the latest videos, and the Library
 * (DownloadFragment) that lists, shares and deletes what it downloaded.
 */
public class VideoPlayerTest extends AppTestCase {

    /** The newest video status, the first row of the latest list; its URL is clip_2.mp4. */
    private static final String NAME = "Video 17";

    /**
     * One external storage folder for the run: FileProvider caches the roots it resolved first in
     * a static map, so a new folder per test would make every later share fail.
     */
    private static Path storage;

    /**
     * Set by openPlayer; the Library test reads it after the player is built.
     */
    private MainActivity main;

    @Before
    public void useOneExternalStorage() throws IOException {
        // Created on the first test only, then reused by every later test.
        if (storage == null) {
            storage = Files.createTempDirectory("external");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // Deletes the previous test's download so each test starts without the file.
        saved().delete();
    }

    /** Starts the main screen and opens the player the way a tap on the first latest row does. */
    private VideoViewActivity openPlayer() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = main.findViewById(R.id.latest_recycler_view);
        // Waits for at least one title; child 0 is then the newest entry, Video 17.
        waitFor("the latest videos", () -> !rowTexts(list, R.id.txtVideoTitle).isEmpty());
        list.getChildAt(0).findViewById(R.id.layoutItemClicked).performClick();
        return Robolectric.buildActivity(VideoViewActivity.class, nextStartedActivity()).setup().get();
    }

    private static void download(VideoViewActivity player) {
        final Button button = player.findViewById(R.id.btnDownload);
        button.performClick();
        // The label changing to Downloaded is the signal the test has that the download finished.
        waitFor("the download", () -> "Downloaded".equals(button.getText().toString()));
    }

    private static File saved() {
        // The file the download should produce, named after the video's title plus .mp4.
        return ImageStorage.getDownloadedImage(NAME + ".mp4");
    }

    /** The WhatsApp share the app started: to com.whatsapp, with the saved file's content URI. */
    private static void assertWhatsappShareOfSavedFile() {
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // The expected URI is built with the same provider authority, so equality shows the share
        // points at the saved file.
        Uri expected = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.vidstatus.provider", saved());
        assertEquals(expected, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void playerOpensDownloadsIntoLibrarySharesAndListsRelated() throws Exception {
        VideoViewActivity player = openPlayer();
        assertEquals(NAME, ((Toolbar) player.findViewById(R.id.toolbar)).getTitle().toString());

        final RecyclerView related = player.findViewById(R.id.related_recycler_view);
        waitFor("the related videos", () -> !rowTexts(related, R.id.txtVideoTitle).isEmpty());
        assertEquals(10, related.getAdapter().getItemCount());
        assertEquals(NAME, rowTexts(related, R.id.txtVideoTitle).get(0));

        Button whatsapp = player.findViewById(R.id.btnWhatsapp);
        // Sharing stays disabled until the file has been downloaded.
        assertFalse(whatsapp.isEnabled());
        download(player);
        // The saved bytes must match the stub file exactly; the stubs.dir property can move the
        // stubs folder.
        byte[] served = Files.readAllBytes(new File(System.getProperty("stubs.dir", "stubs"), "media/uploads/videos/clip_2.mp4").toPath());
        assertArrayEquals(served, Files.readAllBytes(saved().toPath()));
        // Downloading also records the video in the Database, with id 17 and its title.
        ModelVideoList stored = new Database(player).getAllFavouriteStatus().get(0);
        assertEquals("17", stored.getId());
        assertEquals(NAME, stored.getName());

        assertTrue(whatsapp.isEnabled());
        whatsapp.performClick();
        assertWhatsappShareOfSavedFile();
    }

    @Test
    public void likeThenDislikeMovesTheUsersVote() {
        VideoViewActivity player = openPlayer();
        TextView likes = player.findViewById(R.id.txtLike);
        TextView dislikes = player.findViewById(R.id.txtDislike);
        int like = Integer.parseInt(likes.getText().toString());
        int dislike = Integer.parseInt(dislikes.getText().toString());

        player.findViewById(R.id.imgLike).performClick();
        assertEquals(String.valueOf(like + 1), likes.getText().toString());
        assertEquals(String.valueOf(dislike), dislikes.getText().toString());

        // A dislike after a like moves the vote: likes go back to their first value and dislikes
        // rise by one.
        player.findViewById(R.id.imgDislike).performClick();
        assertEquals(String.valueOf(like), likes.getText().toString());
        assertEquals(String.valueOf(dislike + 1), dislikes.getText().toString());
    }

    @Test
    public void libraryListsSharesAndDeletesTheDownload() {
        download(openPlayer());
        View videoSection = (View) main.findViewById(R.id.fragment).getParent();
        videoSection.findViewById(R.id.navigation_download).performClick();
        waitFor("the Library", () -> main.findViewById(R.id.download_recycler_view) != null
                && !rowTexts(main.findViewById(R.id.download_recycler_view), R.id.txtVideoTitle).isEmpty());
        final RecyclerView library = main.findViewById(R.id.download_recycler_view);
        assertEquals(Collections.singletonList(NAME), rowTexts(library, R.id.txtVideoTitle));

        library.getChildAt(0).findViewById(R.id.imgShareWhatsappListItem).performClick();
        assertWhatsappShareOfSavedFile();

        // The delete asks for confirmation, given by the positive button.
        library.getChildAt(0).findViewById(R.id.imgDeleteVideo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the row to go", () -> rowTexts(library, R.id.txtVideoTitle).isEmpty());
        // Both the database record and the file must go.
        assertTrue(new Database(main).getAllFavouriteStatus().isEmpty());
        assertFalse(saved().exists());
    }

    /** Listing the Library's entries closes the cursor it read them with. */
    @Test
    public void libraryListingClosesItsCursor() {
        final List<Cursor> cursors = new ArrayList<>();
        // A cursor factory that keeps each cursor it makes, so the test can check the one the
        // listing used.
        final SQLiteDatabase db = SQLiteDatabase.create((d, driver, table, query) -> {
            cursors.add(new SQLiteCursor(driver, table, query));
            return cursors.get(cursors.size() - 1);
        });
        // Overriding getWritableDatabase makes Database work on the in-memory database with the
        // recording factory.
        Database database = new Database(RuntimeEnvironment.getApplication()) {
            @Override
            public SQLiteDatabase getWritableDatabase() {
                return db;
            }
        };
        // onCreate creates the tables, bookmark among them, before the insert.
        database.onCreate(db);
        db.execSQL("INSERT INTO bookmark (id, name) VALUES (1, ?)", new Object[] {NAME});
        assertEquals(NAME, database.getAllFavouriteStatus().get(0).getName());
        // cursors.get(0) is the first cursor made, the one getAllFavouriteStatus read with.
        assertTrue(cursors.get(0).isClosed());
    }
}
