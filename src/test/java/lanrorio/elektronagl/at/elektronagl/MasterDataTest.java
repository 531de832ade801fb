/*
 * Checks that the master-data screen shown on an empty database writes typed names and per-weekday
 * hours straight into employee and employee_weekday, with no save step. It also checks that
 * switching weekday segments loads each day's stored hours back into the bar.
 */
package lanrorio.elektronagl.at.elektronagl;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rAT")
public class MasterDataTest {

    @Test
    public void namesAndWeekdayHoursAreStored() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SQLiteDatabase db = TestData.db();
        ViewGroup weekdays = activity.findViewById(R.id.segmented_weekday_control);
        SeekBar seekBar = activity.findViewById(R.id.user_seekbar);

        ((EditText) activity.findViewById(R.id.textedit_vorname)).setText("Max");
        ((EditText) activity.findViewById(R.id.textedit_nachname)).setText("Muster");
        // Monday is selected at start, so progress 32 quarter hours stores 8.0 for weekday_id 1.
        seekBar.setProgress(32);
        weekdays.getChildAt(1).performClick();
        seekBar.setProgress(30);
        weekdays.getChildAt(4).performClick();
        // 60 is beyond the bar's maximum; SeekBar clamps it, and Friday ends up stored as 13.0.
        seekBar.setProgress(60);

        assertEquals("Max", TestData.query(db, "SELECT firstname FROM employee WHERE id=1"));
        assertEquals("Muster", TestData.query(db, "SELECT lastname FROM employee WHERE id=1"));
        assertEquals("Zeitspanne: 13h 0min", ((TextView) activity.findViewById(R.id.text_view_day_hours)).getText().toString());
        // 28.5 = 8.0 + 7.5 + 13.0, so the other days still count zero.
        assertEquals("Woche: 28.5", ((TextView) activity.findViewById(R.id.text_view_week_hours)).getText().toString());

        weekdays.getChildAt(1).performClick();
        // Going back to Tuesday loads its 7.5 h back as progress 30.
        assertEquals(30, seekBar.getProgress());
        assertEquals("Zeitspanne: 7h 30min", ((TextView) activity.findViewById(R.id.text_view_day_hours)).getText().toString());
        assertEquals(8.0, Double.parseDouble(TestData.query(db, "SELECT hours FROM employee_weekday WHERE weekday_id=1")), 0);
        assertEquals(7.5, Double.parseDouble(TestData.query(db, "SELECT hours FROM employee_weekday WHERE weekday_id=2")), 0);
        assertEquals(13.0, Double.parseDouble(TestData.query(db, "SELECT hours FROM employee_weekday WHERE weekday_id=5")), 0);
    }
}
