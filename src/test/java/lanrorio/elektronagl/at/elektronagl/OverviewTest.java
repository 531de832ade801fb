/*
 * Checks the weekly overview built from seeded records: the week list, the weekday segments,
 * per-day rows with break deductions, switching weeks, and deleting rows by swiping left.
 * records() seeds a Monday work record with two breaks, a Tuesday absence and a work record one
 * week later. It also marks next week as sent, so that week's send segment shows a check mark.
 * Each test builds MainActivity after seeding and idles the main looper before reading views.
 */
package lanrorio.elektronagl.at.elektronagl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Calendar;

/**
 * A tall screen, so every row of the lists is laid out as a child.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rAT-w400dp-h2000dp")
public class OverviewTest {

    private SQLiteDatabase db;
    private String monday;
    /**
     * Row ids kept so the swipe test can check which records were deleted.
     */
    private long mondayWork;
    private long noonBreak;

    @Before
    public void records() throws Exception {
        db = TestData.masterData();
        monday = TestData.date(TestData.monday(0));
        mondayWork = TestData.record(db, monday + " 07:00", monday + " 15:00", 1, "Huber", "A1");
        TestData.record(db, monday + " 09:00", monday + " 09:15", 4, null, null);
        noonBreak = TestData.record(db, monday + " 12:00", monday + " 12:30", 4, null, null);
        String tuesday = TestData.date(TestData.monday(1));
        TestData.record(db, tuesday + " 05:00", null, 2, null, null);
        String nextMonday = TestData.date(TestData.monday(7));
        TestData.record(db, nextMonday + " 06:00", nextMonday + " 10:00", 1, "Berger", "B2");
        Calendar inAWeek = Calendar.getInstance();
        inAWeek.add(Calendar.DAY_OF_MONTH, 7);
        // Marks the week of today + 7 days as sent; weekButtonSwitchesWeek expects ✔ in that
        // week's send segment.
        new SQLAlreadySentCommunicator().setWeekFileSentTrue(RuntimeEnvironment.getApplication(), inAWeek);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return TestData.texts(activity.findViewById(id));
    }

    @Test
    public void overviewShowsWeekDayAndRecords() {
        MainActivity activity = start();

        RecyclerView weeks = activity.findViewById(R.id.week_recycler_view);
        // Four week cells, with the current week at child 1.
        assertEquals(4, weeks.getChildCount());
        Button thisWeek = (Button) weeks.getChildAt(1).findViewById(R.id.button_week_cell);
        assertEquals("" + TestData.monday(0).get(Calendar.WEEK_OF_YEAR), thisWeek.getText().toString());
        assertTrue(thisWeek.isSelected());
        assertEquals(activity.getColor(R.color.colorNagl), thisWeek.getCurrentTextColor());
        assertEquals("Mo|Di|Mi|Do|Fr|Sa|Senden|", text(activity, R.id.segmented_weekday_control));
        // 15.25 is Monday's 8.0 minus 0.75 hours of breaks, plus Tuesday's 8.0 of Urlaub; 38.0 is
        // the target of 4 × 8 h + 6 h.
        assertEquals(monday + " - |" + TestData.date(TestData.monday(6)) + "|15.25 / 38.0|",
                text(activity, R.id.calendar_week_from_text_view) + text(activity, R.id.calendar_week_till_text_view)
                        + text(activity, R.id.total_hours_of_week));

        RecyclerView list = activity.findViewById(R.id.calendar_recycler_view);
        // The header, the work record, then both breaks in start order.
        assertEquals(4, list.getChildCount());
        assertTrue(TestData.texts(list.getChildAt(0)).endsWith(", " + monday + "|7.25/8.0|"));
        Spanned hours = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.calendar_cell_total_hours)).getText();
        // The first four characters, "7.25", are colored opaque red while the day is below its 8.0
        // target.
        assertEquals(0xFFFF0000, hours.getSpans(0, 4, ForegroundColorSpan.class)[0].getForegroundColor());
        // Pausen 0.75 = 0.25 + 0.5, and the net is 8.0 − 0.75 = 7.25.
        assertEquals("N|Huber|Start: 07:00|Ende: 15:00|Zeitspanne: 8.0|Pausen: 0.75|7.25|", TestData.texts(list.getChildAt(1)));
        assertEquals("P|Pause|Start: 09:00|Ende: 09:15|0.25|", TestData.texts(list.getChildAt(2)));

        ((ViewGroup) activity.findViewById(R.id.segmented_weekday_control)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        assertTrue(TestData.texts(list.getChildAt(0)).endsWith("|8.0/8.0|"));
        // A day that meets its target gets plain text with no color span.
        assertFalse(((TextView) list.getChildAt(0).findViewById(R.id.calendar_cell_total_hours)).getText() instanceof Spanned);
        assertEquals("U|Urlaub|8.0|", TestData.texts(list.getChildAt(1)));
    }

    @Test
    public void weekButtonSwitchesWeek() {
        MainActivity activity = start();
        RecyclerView weeks = activity.findViewById(R.id.week_recycler_view);

        // Child 2 is next week.
        weeks.getChildAt(2).findViewById(R.id.button_week_cell).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(weeks.getChildAt(2).findViewById(R.id.button_week_cell).isSelected());
        assertFalse(weeks.getChildAt(1).findViewById(R.id.button_week_cell).isSelected());
        assertEquals("Mo|Di|Mi|Do|Fr|Sa|\u2714|", text(activity, R.id.segmented_weekday_control));
        // 4.0 is the single 06:00–10:00 record, since no breaks were seeded that week.
        assertEquals(TestData.date(TestData.monday(7)) + " - |" + TestData.date(TestData.monday(13)) + "|4.0 / 38.0|",
                text(activity, R.id.calendar_week_from_text_view) + text(activity, R.id.calendar_week_till_text_view)
                        + text(activity, R.id.total_hours_of_week));
        RecyclerView list = activity.findViewById(R.id.calendar_recycler_view);
        assertEquals(2, list.getChildCount());
        assertEquals("N|Berger|Start: 06:00|Ende: 10:00|Zeitspanne: 4.0|Pausen: 0.0|4.0|", TestData.texts(list.getChildAt(1)));
    }

    /**
     * Drags from 5 px inside the row's right edge to x = 0 in ten moves 10 ms apart, then idles
     * two seconds of looper time so the swipe animation and the delete after it finish.
     */
    private static void swipeLeft(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getRight() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void swipeDeletesRecordButNotHeader() {
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.calendar_recycler_view);

        // Child 3 is the 12:00 break; deleting it leaves 0.25 h of breaks, so the day is 7.75 and
        // the week 15.75.
        swipeLeft(list, 3);

        assertNull(TestData.query(db, "SELECT id FROM timeRecord WHERE id=?", "" + noonBreak));
        assertEquals(3, list.getChildCount());
        assertTrue(TestData.texts(list.getChildAt(0)).endsWith("|7.75/8.0|"));
        assertEquals("N|Huber|Start: 07:00|Ende: 15:00|Zeitspanne: 8.0|Pausen: 0.25|7.75|", TestData.texts(list.getChildAt(1)));
        assertEquals("15.75 / 38.0|", text(activity, R.id.total_hours_of_week));

        // Swiping the header deletes nothing: four records remain and the list still has three
        // rows.
        swipeLeft(list, 0);
        assertEquals("4", TestData.query(db, "SELECT count(*) FROM timeRecord"));
        assertEquals(3, list.getChildCount());

        swipeLeft(list, 1);
        // Deleting the work record leaves Tuesday's 8.0 as the week total, and the remaining 09:00
        // break adds no hours.
        assertNull(TestData.query(db, "SELECT id FROM timeRecord WHERE id=?", "" + mondayWork));
        assertEquals("8.0 / 38.0|", text(activity, R.id.total_hours_of_week));
    }
}
