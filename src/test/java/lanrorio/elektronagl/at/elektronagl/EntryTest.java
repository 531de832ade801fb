/*
 * Drives the new-entry and edit screens end to end under Robolectric. Each test seeds master data,
 * opens the MainActivity overview on a weekday segment, and taps + or a row to get the started
 * intent. It builds NewEntryActivity from that intent, fills and saves the form, then checks the
 * timeRecord table and the refreshed overview rows. The overview activity is built once per test
 * in main and resumed on later calls. The main looper is idled after each click so posted work
 * finishes before views or the database are read. Seekbar progress counts quarter hours from
 * begin, so progress 10 from 05:00 gives 07:30.
 */
package lanrorio.elektronagl.at.elektronagl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * German Austrian strings for the toast and label assertions, and a screen 2000 dp tall so the
 * RecyclerViews lay out every row as a child for getChildCount and getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rAT-w400dp-h2000dp")
public class EntryTest {

    /**
     * The app's own database, so rows seeded here appear on screen and saved entries can be
     * queried directly.
     */
    private SQLiteDatabase db;
    private ActivityController<MainActivity> main;

    @Before
    public void masterData() throws Exception {
        db = TestData.masterData();
    }

    /**
     * The first call builds and sets up MainActivity; later calls pause and resume that same
     * activity, so the overview goes through onResume again before rows saved in NewEntryActivity
     * are read.
     */
    private MainActivity overview() {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup();
        } else {
            main.pause().resume();
        }
        // Runs work posted during setup or resume so the views are filled before they are read.
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    /**
     * Segments 0 to 5 are Monday to Saturday; going through overview() resumes the activity before
     * the click.
     */
    private void selectDay(int segment) {
        ((ViewGroup) overview().findViewById(R.id.segmented_weekday_control)).getChildAt(segment).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps + on the overview for the given weekday segment and opens the new-entry screen. */
    private NewEntryActivity newEntry(int segment) {
        selectDay(segment);
        main.get().findViewById(R.id.overview_new_item_fab).performClick();
        // Consumes the intent that the + button started; its extras are what NewEntryActivity
        // passes on to TimeFragment.
        return open(shadowOf(main.get()).getNextStartedActivity());
    }

    private static NewEntryActivity open(Intent intent) {
        NewEntryActivity activity = Robolectric.buildActivity(NewEntryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(NewEntryActivity entry, String customer, String task) {
        ((EditText) entry.findViewById(R.id.autocomplete_customer)).setText(customer);
        ((EditText) entry.findViewById(R.id.textedit_task)).setText(task);
    }

    private static void save(NewEntryActivity entry) {
        entry.findViewById(R.id.send_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicking the field opens a TimePickerDialog; updateTime and the positive button take the
     * same path as a user's choice.
     */
    private static void pickTime(NewEntryActivity entry, int field, int hour, int minute) {
        entry.findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * One line per laid-out row of the day, with each row's visible texts joined by "|", so tests
     * can look for a whole row with contains.
     */
    private String dayRows(int segment) {
        selectDay(segment);
        RecyclerView list = main.get().findViewById(R.id.calendar_recycler_view);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(TestData.texts(list.getChildAt(i))).append("\n");
        }
        return sb.toString();
    }

    @Test
    public void newEntryIsCheckedSavedWithBreaksAndShown() {
        String wednesday = TestData.date(TestData.monday(2));
        NewEntryActivity entry = newEntry(2);
        View screen = entry.getWindow().getDecorView();
        assertTrue(text(screen, R.id.textview_day).endsWith(wednesday));
        // 05:00 is the default begin on a day without records; the next test shows the default
        // once a record exists.
        assertEquals("05:00", text(screen, R.id.textedit_begin));

        ((SeekBar) entry.findViewById(R.id.time_seekbar)).setProgress(10);
        // Progress 10 is 10 × 15 min = 2 h 30 after 05:00.
        assertEquals("07:30", text(screen, R.id.textedit_end));
        assertEquals("Zeitspanne: 2h 30min", text(screen, R.id.textview_duration));
        save(entry);
        // The customer is checked before the task number, and a failed check leaves the screen
        // open.
        assertEquals("Kein Kunde ausgewählt!", ShadowToast.getTextOfLatestToast());
        ((EditText) entry.findViewById(R.id.autocomplete_customer)).setText("Huber");
        save(entry);
        assertEquals("Auftragsnummer leer!", ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());
        ((EditText) entry.findViewById(R.id.textedit_task)).setText("A7");
        save(entry);

        assertTrue(entry.isFinishing());
        assertEquals("Huber", TestData.query(db, "SELECT c.name FROM timeRecord t JOIN customer c ON c.id = t.customer_id WHERE t.start=? AND t.end=? AND t.notes='A7' AND t.recordType_id=1",
                wednesday + " 05:00", wednesday + " 07:30"));
        // Saving on an empty day also inserts two type-4 break records on that date, 09:00–09:15
        // and 12:00–12:30, even though neither lies inside 05:00–07:30.
        assertEquals(wednesday + " 09:00 - " + wednesday + " 09:15," + wednesday + " 12:00 - " + wednesday + " 12:30",
                TestData.query(db, "SELECT group_concat(start || ' - ' || end) FROM timeRecord WHERE recordType_id=4 ORDER BY start"));
        // Pausen is 0.0 because neither break overlaps 05:00–07:30, so the net stays 2.5.
        assertTrue(dayRows(2).contains("N|Huber|Start: 05:00|Ende: 07:30|Zeitspanne: 2.5|Pausen: 0.0|2.5|"));
        // 38.0 is the week target from master data: 4 × 8 h plus 6 h on Friday.
        assertEquals("2.5 / 38.0", text(main.get().getWindow().getDecorView(), R.id.total_hours_of_week));
    }

    @Test
    public void beginDefaultsToLatestNormalEndRoundedDownAndAddsNoBreaks() {
        String monday = TestData.date(TestData.monday(0));
        TestData.record(db, monday + " 07:00", monday + " 11:40", 1, "Huber", "A1");
        TestData.record(db, monday + " 12:00", monday + " 12:30", 4, null, null);

        NewEntryActivity entry = newEntry(0);
        // The latest normal end, 11:40, is rounded down to the quarter hour, giving 11:30; the
        // later break record does not set the default.
        assertEquals("11:30", text(entry.getWindow().getDecorView(), R.id.textedit_begin));
        ((SeekBar) entry.findViewById(R.id.time_seekbar)).setProgress(4);
        type(entry, "Berger", "B1");
        save(entry);

        assertEquals("1", TestData.query(db, "SELECT count(*) FROM timeRecord WHERE recordType_id=4"));
        // Only the one seeded break remains, so a day that already has records gets no default
        // breaks; 11:30 plus 4 quarter hours ends at 12:30.
        assertEquals(monday + " 12:30", TestData.query(db, "SELECT end FROM timeRecord WHERE notes='B1'"));
    }

    @Test
    public void absenceIsStoredWithStartOnlyAndPauseIsTakenOffWork() {
        String thursday = TestData.date(TestData.monday(3));
        NewEntryActivity entry = newEntry(3);
        ViewGroup types = entry.findViewById(R.id.segmented_day_type_control);
        // Segment 4 stores type 5 and segment 3 stores type 4 below; the later tap on 4 replaces
        // the one on 1.
        types.getChildAt(1).performClick();
        types.getChildAt(4).performClick();
        // Absences hide begin and customer, and they are saved with the 05:00 start and no end.
        assertEquals(View.GONE, entry.findViewById(R.id.textedit_begin).getVisibility());
        assertEquals(View.GONE, entry.findViewById(R.id.autocomplete_customer).getVisibility());
        assertEquals("Feiertag", text(entry.getWindow().getDecorView(), R.id.textview_type));
        save(entry);

        assertEquals("5", TestData.query(db, "SELECT recordType_id FROM timeRecord WHERE start=? AND end IS NULL", thursday + " 05:00"));
        assertEquals("0", TestData.query(db, "SELECT count(*) FROM timeRecord WHERE recordType_id=4"));
        // The day header reads 8.0/8.0 and the Feiertag row counts Thursday's 8 target hours.
        assertTrue(dayRows(3).contains("|8.0/8.0|\nF|Feiertag|8.0|"));

        String monday = TestData.date(TestData.monday(0));
        TestData.record(db, monday + " 07:00", monday + " 15:00", 1, "Huber", "A1");
        entry = newEntry(0);
        types = entry.findViewById(R.id.segmented_day_type_control);
        // A pause hides the customer but keeps the end field, because it has a length.
        types.getChildAt(3).performClick();
        assertEquals(View.GONE, entry.findViewById(R.id.autocomplete_customer).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.textedit_end).getVisibility());
        pickTime(entry, R.id.textedit_begin, 10, 0);
        ((SeekBar) entry.findViewById(R.id.time_seekbar)).setProgress(2);
        // 10:00 plus 2 quarter hours gives the stored end of 10:30.
        save(entry);

        assertEquals(monday + " 10:30", TestData.query(db, "SELECT end FROM timeRecord WHERE recordType_id=4 AND start=?", monday + " 10:00"));
        // The 10:00–10:30 pause lies inside 07:00–15:00, so 0.5 comes off: 8.0 − 0.5 = 7.5.
        assertTrue(dayRows(0).contains("N|Huber|Start: 07:00|Ende: 15:00|Zeitspanne: 8.0|Pausen: 0.5|7.5|"));
        // 15.5 is 7.5 of Monday work plus 8.0 for Thursday's holiday.
        assertEquals("15.5 / 38.0", text(main.get().getWindow().getDecorView(), R.id.total_hours_of_week));
    }

    @Test
    public void pickedTimesSetBeginAndEndAndTheSeekbarFollows() {
        NewEntryActivity entry = newEntry(0);
        View screen = entry.getWindow().getDecorView();
        type(entry, "Huber", "A1");

        pickTime(entry, R.id.textedit_begin, 7, 0);
        assertEquals("07:00", text(screen, R.id.textedit_begin));
        save(entry);
        // Only begin moved to 07:00 and the unchanged end lies before it, so the save is refused
        // with this toast.
        assertEquals("Startzeit ist größer als Endzeit!", ShadowToast.getTextOfLatestToast());

        pickTime(entry, R.id.textedit_end, 15, 40);
        // 15:40 is rounded down to 15:30, and the bar moves to (15:30 − 07:00) / 15 min = 34.
        assertEquals(34, ((SeekBar) entry.findViewById(R.id.time_seekbar)).getProgress());
        assertEquals("15:30", text(screen, R.id.textedit_end));
        assertEquals("Zeitspanne: 8h 30min", text(screen, R.id.textview_duration));
    }

    @Test
    public void endAtMidnightIsStoredAs00() {
        String monday = TestData.date(TestData.monday(0));
        NewEntryActivity entry = newEntry(0);
        type(entry, "Huber", "A1");
        pickTime(entry, R.id.textedit_begin, 23, 0);
        ((SeekBar) entry.findViewById(R.id.time_seekbar)).setProgress(4);
        // 23:00 plus 4 quarter hours wraps round to 00:00.
        assertEquals("00:00", text(entry.getWindow().getDecorView(), R.id.textedit_end));
        save(entry);

        // The end is stored with the next day's date, while the row still appears under Monday.
        assertEquals(TestData.date(TestData.monday(1)) + " 00:00", TestData.query(db, "SELECT end FROM timeRecord WHERE start=?", monday + " 23:00"));
        assertTrue(dayRows(0).contains("N|Huber|Start: 23:00|Ende: 00:00|Zeitspanne: 1.0|"));
    }

    private static String suggestions(NewEntryActivity entry, int field) {
        long t = SystemClock.uptimeMillis();
        // A touch-down on the field brings up the suggestion list, whose visible texts are then
        // read.
        entry.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        return TestData.texts(entry.findViewById(R.id.keyboard_suggestions));
    }

    @Test
    public void suggestionsShowRecentValuesAndFillTheField() {
        NewEntryActivity entry = newEntry(0);
        // With no saved entries the customer list shows these three defaults.
        assertEquals("Kunde|Interessent|Baustelle|", suggestions(entry, R.id.autocomplete_customer));
        RecyclerView list = entry.findViewById(R.id.keyboard_suggestions);
        // Row 1 is "Interessent"; picking it fills the field and hides the list.
        list.getChildAt(1).findViewById(R.id.keyboard_suggestion_text).performClick();
        assertEquals("Interessent", text(entry.getWindow().getDecorView(), R.id.autocomplete_customer));
        assertEquals(View.GONE, list.getVisibility());
        type(entry, "Meier", "M1");
        ((SeekBar) entry.findViewById(R.id.time_seekbar)).setProgress(4);
        save(entry);

        entry = newEntry(0);
        // After Meier/M1 is saved, the new value comes first and three entries show, so
        // "Baustelle" drops off; the task list gets M1 ahead of the same defaults.
        assertEquals("Meier|Kunde|Interessent|", suggestions(entry, R.id.autocomplete_customer));
        assertEquals("M1|Kunde|Interessent|", suggestions(entry, R.id.textedit_task));
    }

    @Test
    public void editOpensStoredValuesAndUpdatesTheRow() {
        String monday = TestData.date(TestData.monday(0));
        long id = TestData.record(db, monday + " 07:00", monday + " 15:00", 1, "Huber", "A1");
        long absence = TestData.record(db, TestData.date(TestData.monday(1)) + " 06:00", null, 3, null, null);
        RecyclerView list = overview().findViewById(R.id.calendar_recycler_view);

        // Child 0 is Monday's header row, so child 1 is the stored work record, and clicking it
        // starts NewEntryActivity for that record.
        list.getChildAt(1).performClick();
        NewEntryActivity entry = open(shadowOf(main.get()).getNextStartedActivity());
        View screen = entry.getWindow().getDecorView();
        // The stored values come back into the form; progress 32 is the 8 h from 07:00 to 15:00 in
        // quarter hours.
        assertEquals("07:00|15:00|Huber|A1|Normal|32", text(screen, R.id.textedit_begin) + "|" + text(screen, R.id.textedit_end) + "|"
                + text(screen, R.id.autocomplete_customer) + "|" + text(screen, R.id.textedit_task) + "|"
                + text(screen, R.id.textview_type) + "|" + ((SeekBar) entry.findViewById(R.id.time_seekbar)).getProgress());
        ((SeekBar) entry.findViewById(R.id.time_seekbar)).setProgress(36);
        ((EditText) entry.findViewById(R.id.textedit_task)).setText("A2");
        save(entry);

        // Progress 36 moves the end to 16:00, and the same row id is updated.
        assertEquals(monday + " 16:00|A2", TestData.query(db, "SELECT end || '|' || notes FROM timeRecord WHERE id=?", "" + id));
        // Still two rows, because editing inserts neither a new record nor default breaks.
        assertEquals("2", TestData.query(db, "SELECT count(*) FROM timeRecord"));

        selectDay(1);
        list.getChildAt(1).performClick();
        entry = open(shadowOf(main.get()).getNextStartedActivity());
        // The Tuesday sick leave (type 3) opens with its type label and begin hidden, and its end
        // stays NULL.
        assertEquals("Krankenstand", text(entry.getWindow().getDecorView(), R.id.textview_type));
        assertEquals(View.GONE, entry.findViewById(R.id.textedit_begin).getVisibility());
        assertNull(TestData.query(db, "SELECT end FROM timeRecord WHERE id=?", "" + absence));
    }
}
