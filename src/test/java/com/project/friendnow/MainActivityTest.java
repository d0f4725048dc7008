/*
 * Robolectric tests of the main screen against a profiles server that is started as a separate
 * Java process before each test and stopped after it. The server's output feeds the requests list,
 * one line per request, which tests read to prove what was fetched. AsyncTask work is routed to a
 * paused executor, so a test drives background work with runAll and then idles the main looper to
 * deliver the results to the views. Expected rows are fetched through JSONParser from the same
 * server the app calls.
 */
package com.project.friendnow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * A very tall screen lets each list lay out every row, because getChildCount counts only rows that
 * have been laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class MainActivityTest {
    private static final String API = "http://www.profiles-site.example/api.php?set=";
    /**
     * Synchronized because the output-reading thread appends while the test thread reads.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final PausedExecutorService executor = new PausedExecutorService();
    private Process server;

    @Before
    public void startServer() throws Exception {
        // Runs the server file directly with the current JDK, so the working directory must be the
        // project root. Merging stderr makes a failed start show up in the first line that is
        // read.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ProfilesServer.java").redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String first = out.readLine();
        // A start that fails here reports whatever the process printed instead of listening.
        assertTrue(first, first != null && first.contains("listening"));
        // Drains the rest of the output on its own thread. Each logged line has the form method,
        // URI, status.
        new Thread(() -> out.lines().forEach(requests::add)).start();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        // Waiting for exit lets the next test's server bind the same port.
        server.waitFor();
    }

    private MainActivity start() {
        // setup() runs the activity through create, start and resume. Any task a fragment starts
        // only queues on the paused executor, so runAll executes the queued tasks and the looper
        // idle delivers their results.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecentFragment recent(MainActivity activity) {
        // Assumes the fragment manager lists the recent tab first and the popular tab second, as
        // in the pager.
        return (RecentFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private PopularFragment popular(MainActivity activity) {
        return (PopularFragment) activity.getSupportFragmentManager().getFragments().get(1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static EditText field(AlertDialog dialog, int id) {
        return (EditText) dialog.findViewById(id);
    }

    private static void assertRow(JSONObject profile, View row) throws Exception {
        assertEquals(profile.getString("name"), text(row, R.id.name));
        assertEquals(profile.getString("line1"), text(row, R.id.txtline1));
        assertEquals(profile.getString("line2"), text(row, R.id.txtline2));
        assertEquals(profile.getString("line3"), text(row, R.id.txtline3));
        assertEquals(profile.getString("line4"), text(row, R.id.txtline4));
    }

    @Test
    public void showsBothTabs() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Recent", pager.getAdapter().getPageTitle(0));
        assertEquals("Popular", pager.getAdapter().getPageTitle(1));
        assertNotNull(recent(activity).getView().findViewById(R.id.profile_list));
        assertNotNull(popular(activity).getView().findViewById(R.id.profile_list));
    }

    @Test
    public void recentShowsTheFiveNewestProfiles() throws Exception {
        // The server's answer for set 1 gives the expected order, and only its first five entries
        // must appear as rows.
        JSONArray served = new JSONParser().getJSON(new URL(API + "1"));
        RecentFragment recent = recent(start());
        assertEquals(5, recent.lv.getChildCount());
        for (int i = 0; i < 5; i++) assertRow(served.getJSONObject(i), recent.lv.getChildAt(i));
        // Pinning the first row by name keeps the test from passing when the app and the test read
        // the same wrong order.
        assertEquals("Farid Haddad", text(recent.lv.getChildAt(0), R.id.name));
    }

    @Test
    public void popularShowsAllProfilesInTheServersOrder() throws Exception {
        JSONArray served = new JSONParser().getJSON(new URL(API + "5"));
        PopularFragment popular = popular(start());
        assertEquals(6, popular.lv.getChildCount());
        for (int i = 0; i < 6; i++) assertRow(served.getJSONObject(i), popular.lv.getChildAt(i));
    }

    @Test
    public void recreatedTabsFetchTheirProfilesAgain() {
        // recreate() destroys the activity and builds a new one, so the new fragments must fetch
        // again. The queue is run only after both instances exist.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, recent(controller.get()).lv.getChildCount());
        assertEquals(6, popular(controller.get()).lv.getChildCount());
    }

    @Test
    public void withoutNetworkBothTabsSayNoConnection() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the app sees no connection, so each tab must show its message
        // layout and hide its list.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, recent(activity).linearLayout.getVisibility());
        assertEquals(View.GONE, recent(activity).lv.getVisibility());
        assertEquals(View.VISIBLE, popular(activity).linearLayout.getVisibility());
        assertEquals(View.GONE, popular(activity).lv.getVisibility());
    }

    @Test
    public void eachShownRowsPictureIsFetched() throws Exception {
        String[] images = {"asha", "ben", "chloe", "dev", "emma", "farid"};
        for (String image : images) // Picasso's memory cache outlives a test
            Picasso.with(RuntimeEnvironment.getApplication()).invalidate("http://www.profiles-site.example/admin/user/uploads/" + image + ".png");
        PopularFragment popular = popular(start());
        for (int i = 0; i < popular.lv.getChildCount(); i++) {
            ImageView picture = popular.lv.getChildAt(i).findViewById(R.id.profile_img);
            // Each pass sleeps 20 ms of real time so Picasso's own threads can download, then
            // advances the main looper 100 ms to deliver the image. The 100 passes cap the wait at
            // about two seconds.
            for (int wait = 0; picture.getDrawable() == null && wait < 100; wait++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertNotNull(picture.getDrawable());
        }
        for (String image : images)
            assertTrue(requests.toString(), requests.contains("GET /admin/user/uploads/" + image + ".png 200"));
    }

    private AlertDialog openDialog(MainActivity activity) {
        // Clicks "interested" on the first recent row; idling the looper lets the dialog appear
        // before it is fetched.
        recent(activity).lv.getChildAt(0).findViewById(R.id.interested).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void emptyFieldIsMarkedAndCloseDismisses() {
        AlertDialog dialog = openDialog(start());
        field(dialog, R.id.nameet).setText("Jo");
        dialog.findViewById(R.id.submit).performClick();
        // Only the empty phone field gets the error, and the dialog stays open after a failed
        // submit.
        assertNull(field(dialog, R.id.nameet).getError());
        assertEquals("Please fill this field", field(dialog, R.id.noet).getError().toString());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void interestIsRegisteredAndMovesTheProfileUp() {
        AlertDialog dialog = openDialog(start());
        field(dialog, R.id.nameet).setText("Jo Smith");
        field(dialog, R.id.noet).setText("0123 456");
        field(dialog, R.id.sexet).setText("F");
        // The address holds a space and an ampersand, characters that must be encoded to travel
        // inside the query.
        field(dialog, R.id.addresset).setText("1 High St & Co");
        dialog.findViewById(R.id.submit).performClick();
        assertFalse(dialog.isShowing());
        // Submitting closes the dialog and queues the request; running the queue sends it, and the
        // idle shows the resulting toast.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Thank you Jo Smith, your interest in Farid Haddad is registered", ShadowToast.getTextOfLatestToast());
        // A fresh start fetches the popular tab again, and the profile just marked must now be its
        // first row.
        assertEquals("Farid Haddad", text(popular(start()).lv.getChildAt(0), R.id.name));
        // Exactly one set=4 request must appear, so the interest was sent once.
        assertEquals(requests.toString(), 1, requests.stream().filter(line -> line.contains("set=4")).count());
    }
}
