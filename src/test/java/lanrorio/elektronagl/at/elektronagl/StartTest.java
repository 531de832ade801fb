/*
 * Checks what MainActivity shows at launch. On an empty database it shows the master-data
 * UserFragment with a prompt dialog. Once names and hours are stored it shows the OverviewFragment
 * with no dialog. Time records older than 30 days are removed during start.
 */
package lanrorio.elektronagl.at.elektronagl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rAT")
public class StartTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void freshInstallAsksForMasterData() {
        MainActivity activity = start();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserFragment);
        // The prompt is the latest dialog, and its title is read from the AppCompat alert layout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Bitte pflege deine Stammdaten!", title.getText().toString());
    }

    @Test
    public void storedMasterDataOpensOverview() throws Exception {
        TestData.masterData();

        MainActivity activity = start();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OverviewFragment);
        // No dialog is shown at all once master data exists.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void startDeletesRecordsOlderThan30Days() throws Exception {
        SQLiteDatabase db = TestData.masterData();
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DAY_OF_MONTH, -40);
        // 40 days back is past the 30-day limit, while the record for today must survive.
        long oldId = TestData.record(db, TestData.date(old) + " 08:00", TestData.date(old) + " 12:00", 1, "Alt", "1");
        String today = TestData.date(Calendar.getInstance());
        long newId = TestData.record(db, today + " 08:00", today + " 12:00", 1, "Neu", "2");

        start();

        Cursor old40 = db.rawQuery("SELECT id FROM timeRecord WHERE id=?", new String[]{"" + oldId});
        Cursor recent = db.rawQuery("SELECT id FROM timeRecord WHERE id=?", new String[]{"" + newId});
        // Queried after start(): the old row is gone and the recent one is kept.
        assertFalse(old40.moveToFirst());
        assertTrue(recent.moveToFirst());
    }
}
