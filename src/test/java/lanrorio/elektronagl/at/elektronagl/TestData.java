package lanrorio.elektronagl.at.elektronagl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Puts rows into the app's database, opened through its own DataHelper, before a screen starts.
 */
final class TestData {

    private TestData() {
    }

    /**
     * Opens the database the app itself uses, through the same helper.
     */
    static SQLiteDatabase db() throws Exception {
        DataHelper helper = new DataHelper(RuntimeEnvironment.getApplication());
        helper.createDataBase();
        helper.openDataBase();
        return helper.getmDb();
    }

    /** Max Muster with 8 h Monday to Thursday, 6 h Friday and no hours at the weekend. */
    static SQLiteDatabase masterData() throws Exception {
        SQLiteDatabase db = db();
        ContentValues names = new ContentValues();
        names.put("firstname", "Max");
        names.put("lastname", "Muster");
        db.update("employee", names, "id=1", null);
        // Index 0 is weekday_id 1, Monday. The sum of 38 is the week target the tests expect.
        double[] hours = {8, 8, 8, 8, 6, 0, 0};
        for (int i = 0; i < 7; i++) {
            ContentValues cv = new ContentValues();
            cv.put("hours", hours[i]);
            db.update("employee_weekday", cv, "weekday_id=?", new String[]{"" + (i + 1)});
        }
        return db;
    }

    /** Monday of the week the overview opens with (last week on a Sunday), plus the given days. */
    static Calendar monday(int plusDays) {
        Calendar c = Calendar.getInstance();
        // Calendar numbers Sunday before Monday, so Sunday would yield the next Monday; stepping
        // back 7 days first gives the Monday six days earlier.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            c.add(Calendar.DAY_OF_MONTH, -7);
        }
        // For example, on a Thursday (5): 2 − 5 = −3 days, which is Monday.
        c.add(Calendar.DAY_OF_MONTH, Calendar.MONDAY - c.get(Calendar.DAY_OF_WEEK) + plusDays);
        return c;
    }

    static String date(Calendar c) {
        // Same date format as the stored values, such as "01.12.2026 08:00".
        return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(c.getTime());
    }

    static long record(SQLiteDatabase db, String start, String end, int type, String customer, String notes) {
        ContentValues cv = new ContentValues();
        cv.put("start", start);
        cv.put("end", end);
        cv.put("recordType_id", type);
        cv.put("employee_id", 1);
        cv.put("notes", notes);
        if (customer != null) {
            ContentValues c = new ContentValues();
            c.put("name", customer);
            // Every call inserts a new customer row, even for a repeated name.
            cv.put("customer_id", db.insert("customer", null, c));
        }
        return db.insert("timeRecord", null, cv);
    }

    /** The first column of the first row, or null. */
    static String query(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        // Gives null both for no row and for an SQL NULL.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /** The texts of all shown TextViews below the view, joined with "|". */
    static String texts(View view) {
        // Hidden views add nothing, so fields that are GONE drop out of the compared strings.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
