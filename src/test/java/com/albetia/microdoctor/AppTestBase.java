/*
 * Gives the app's Robolectric tests one shared set of steps: each test starts from a reset
 * backend, opens screens, follows the intents they start, hands results back, taps views and list
 * rows, and reads texts, dialogs, toasts and the backend's JSON tables. The main looper is paused,
 * so nothing posted to it runs until a helper idles it. Worker threads answer in their own time,
 * so until and settle idle the looper every 10 ms until a condition holds or those threads are
 * gone. Helpers that act (click, tapRow, returnResult) idle once afterwards, and open also
 * settles, so a screen's first loads land before the test goes on.
 */
package com.albetia.microdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.utils.view.RefreshListView;

import backend.Backend;

/**
 * Runs the app's own screens under Robolectric against the backend replacement: opens activities, follows the
 * intents they start, and waits for the worker threads' answers to reach the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    /**
     * The application of the test's Robolectric environment, set again before every test.
     */
    protected Application app;

    @Before
    public void startBackend() {
        // The backend is started and then reset before each test, so one test's changes to
        // Backend.state() never reach the next.
        Backend.start();
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (10 s at most); false if it never did. */
    public static boolean until(BooleanSupplier condition) {
        return until(condition, 10000);
    }

    /**
     * Polls by wall-clock time, not the looper's clock. Each round idles the paused main looper so
     * that posted answers run, checks the condition, then sleeps 10 ms so worker threads can
     * progress. An interrupt ends the wait with false. Tests call until(() -> false, 300) as a
     * plain 300 ms wait that keeps the looper running.
     */
    public static boolean until(BooleanSupplier condition, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs the main looper until the app's worker threads (plain new Thread, so named Thread-N) have ended and their
     * answers have landed (10 s at most), so that a screen's loads on start come before the user's taps.
     */
    public static void settle() {
        // Unnamed threads get default names like Thread-3; threads with any other name are not
        // waited for.
        BooleanSupplier ended = () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().matches("Thread-\\d+"));
        until(() -> {
            // An answer run by idle may start another thread, so the threads must be gone both
            // before and after a round in which their answers were handled.
            boolean before = ended.getAsBoolean();
            shadowOf(Looper.getMainLooper()).idle();
            return before && ended.getAsBoolean();
        });
    }

    /** Lets the app's delayed messages (splash, countdowns) run, as time passes. */
    public static void pass(long millis) {
        // Moves the paused looper's clock forward and runs the messages due by then; no real time
        // passes, so worker threads get none extra.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static <A extends Activity> A open(Class<A> cls, Intent intent) {
        // A null intent becomes a new empty one; a given intent is changed in place to target cls.
        Intent i = intent == null ? new Intent() : intent;
        i.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        // setup drives the activity through create, start and resume and makes its view visible.
        A a = Robolectric.buildActivity(cls, i).setup().get();
        settle();
        return a;
    }

    /** The intent that the activity started last, or null. */
    public static Intent started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each start can be read only
        // once.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent next = started(from);
        if (next == null) {
            return null;
        }
        try {
            // Opened with the very intent that was started, so the new screen sees its extras, and
            // returnResult can later match it.
            return open((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result that the callee set back to the caller that started it for a result. */
    public static void returnResult(Activity caller, Activity callee) {
        // The callee's own intent is the one the caller started, which lets the shadow find the
        // matching request and its code; the callee should therefore come from follow. The idle
        // lets the work posted by onActivityResult run.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the user of tel (password 123456) in on the login screen. */
    public static void login(String tel) {
        login(open(LoginActivity.class, null), tel);
    }

    /** Logs the user of tel (password 123456) in on the shown login screen, which then closes. */
    public static void login(LoginActivity login, String tel) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(tel);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
        click(login.findViewById(R.id.tv_login_login));
        // A successful login closes the screen; the test fails if that has not happened within 10
        // s.
        assertTrue(until(login::isFinishing));
    }

    /** Taps the data row at index (headers not counted). */
    public static void tapRow(AdapterView<?> list, int index) {
        // Example: with one header, data row 0 is adapter position 1. The id passed equals the
        // position.
        int pos = index + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        // getView(pos, null, list) builds a fresh row to pass as the clicked view.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The count of the list's data rows (headers and footers not counted). */
    public static int dataRows(ListView list) {
        // Example: 62 adapter rows with one header and one footer give 60 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Stops the list at its end, as a finger lets go there, once the loads on their way have landed: each sets a new
     * adapter, which shows the top again.
     */
    public static void stopAtEnd(AbsListView.OnScrollListener screen, ListView list) {
        // Settling first keeps a late load from setting a new adapter after the selection, which
        // would jump the list back to the top.
        settle();
        list.setSelection(list.getAdapter().getCount() - 1);
        // A 300 ms wait while idling, so the new selection is laid out.
        until(() -> false, 300);
        // The listener is called directly with the idle state, as it would be when a finger lets
        // go, so that its end-of-list check runs now.
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * From the full first page of a list of 61 rows: a refresh while page 2's answer waits leaves the first page, and
     * two stops at the end before page 2 comes ask it once; then the end brings the last row.
     */
    public static <S extends AbsListView.OnScrollListener & RefreshListView.OnRefreshListener> void pagesOnce(S screen, ListView list)
            throws InterruptedException {
        String first = rows(list);
        Object shown = list.getAdapter();
        stopAtEnd(screen, list);
        // Waits up to 500 × 10 ms. The looper is not idled here, so once page 2's answer is posted
        // isIdle turns false and the answer stays queued.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10); // until page 2's answer waits on the main looper, not run
        }
        screen.onRefresh();
        // Runs the oldest queued task, page 2's answer, which now comes after the refresh; the
        // list must still show exactly the first page.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(first, rows(list));
        // The refresh loads page 1 again into a new adapter with the same rows.
        assertTrue(until(() -> list.getAdapter() != shown && rows(list).equals(first))); // the refresh's own answer
        stopAtEnd(screen, list);
        // A second stop at the end before page 2 arrives; still only one page 2 may be asked.
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(until(() -> dataRows(list) >= 60));
        // 300 ms more, so that a second page-2 answer would have landed; exactly 60 rows shows it
        // was asked once.
        until(() -> false, 300);
        assertEquals(60, dataRows(list));
        stopAtEnd(screen, list);
        // The next stop brings the last page and row 61.
        assertTrue(until(() -> dataRows(list) == 61));
    }

    /** The laid-out view of a data row of the list. */
    public static View child(ListView list, int dataRow) {
        // Children count from the first visible position. Example: one header, data row 2, first
        // visible 0 gives child 3. The wait holds until that child is laid out.
        assertTrue(until(() -> list.getChildCount() > list.getHeaderViewsCount() + dataRow - list.getFirstVisiblePosition()));
        return list.getChildAt(list.getHeaderViewsCount() + dataRow - list.getFirstVisiblePosition());
    }

    /** Swipes the data row left as a finger does and taps the delete button it shows. */
    public static void swipeDelete(ListView list, int dataRow) {
        View row = child(list, dataRow);
        // The swipe starts 10 px in from the list's right edge, level with the middle of the row.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 40 px and 10 ms apart, reach 400 px to the left; the finger lifts there at
        // 120 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        // The row has scrolled sideways, showing the buttons it hides.
        assertTrue(row.getScrollX() > 0);
        View button = button(row, str(R.string.common_delete));
        assertNotNull(button);
        click(button);
    }

    /** The first shown text view at or under v that shows the text; null if none. */
    public static View button(View v, String text) {
        // Invisible views and everything under them are skipped, so a hidden button is never
        // returned.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Depth-first in child order; the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = button(((ViewGroup) v).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** The dialog shown last, while it shows; else null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none.
        return d != null && d.isShowing() ? d : null;
    }

    /** The message of the confirm dialog, once shown; "" if none shows. */
    public static String dialogText() {
        // Waits up to 10 s; if no dialog with a message shows, "" is returned rather than failing.
        until(() -> dialog() != null && dialog().findViewById(R.id.tv_dialog_msg) != null);
        TextView msg = dialog() == null ? null : dialog().findViewById(R.id.tv_dialog_msg);
        return msg == null ? "" : msg.getText().toString();
    }

    /** Answers the confirm dialog, once shown. */
    public static void answer(boolean sure) {
        int id = sure ? R.id.tv_dialog_sure : R.id.tv_dialog_cancel;
        // Fails the test if the dialog with that button has not shown within 10 s.
        assertTrue(until(() -> dialog() != null && dialog().findViewById(id) != null));
        click(dialog().findViewById(id));
    }

    /** The server's row of the table whose key holds the value, or null. */
    public static JSONObject server(String table, String key, String value) {
        // Compares string forms, so numeric ids are given as strings; the first matching row is
        // returned.
        JSONArray a = Backend.state().optJSONArray(table);
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i).optString(key).equals(value)) {
                return a.optJSONObject(i);
            }
        }
        return null;
    }

    /** The server's last row of the table. */
    public static JSONObject last(String table) {
        JSONArray a = Backend.state().optJSONArray(table);
        // The row at the end of the array, the newest when rows are appended.
        return a.optJSONObject(a.length() - 1);
    }

    /** Whether the server holds the user's collection of the shop (type 1) or master (type 0) of the id. */
    public static boolean collected(String user, String type, String id) {
        JSONArray a = Backend.state().optJSONArray("collects");
        for (int i = 0; i < a.length(); i++) {
            JSONObject c = a.optJSONObject(i);
            // All three fields are compared as strings.
            if (c.optString("user_id").equals(user) && c.optString("type").equals(type) && c.optString("key_id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** The fragment of the class that the manager holds, or null. */
    public static <F extends Fragment> F fragment(FragmentManager fm, Class<F> cls) {
        // The first fragment that is an instance of cls, subclasses included.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    public static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    public static void click(View v) {
        // One idle runs the work the click posts; answers from worker threads still need until or
        // settle.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every shown TextView under the view, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    /** The texts of every row that the list's adapter makes, headers and footers included. */
    public static String rows(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        Adapter adapter = list.getAdapter();
        // Rows are built fresh with getView(i, null, list), so rows that are not laid out are read
        // too; a list without an adapter gives "".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Only visible views are read, empty texts are left out, and each text ends with a line
        // break.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
