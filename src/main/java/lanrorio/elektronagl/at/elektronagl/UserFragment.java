/*
 * Binds a settings screen to a local SQLite database for employee 1: the name fields and a
 * per-weekday hours slider read from and write back to the employee and employee_weekday tables.
 * onCreateView opens the database through DataHelper and keeps the handle for all listeners and
 * helpers. Each name edit rewrites both names in the employee row. The segmented control picks a
 * weekday, the slider edits that day's hours in quarter-hour steps, and each slider change saves
 * the value and recomputes the weekly total. onDestroyView closes the connection.
 */
package lanrorio.elektronagl.at.elektronagl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

public class UserFragment extends Fragment {

    private TextView hoursPerDay;
    private TextView hoursPerWeek;
    private SeekBar userSeekbar;
    /**
     * Owns the database connection for the lifetime of the view; it is created in onCreateView and
     * closed in onDestroyView.
     */
    private DataHelper dataHelper;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View userView = inflater.inflate(R.layout.fragment_user, container, false);
        dataHelper = new DataHelper(getContext());

        try {
            // Creation runs before opening. Failures of either step are only printed, so the view
            // still builds and continues to getmDb.
            dataHelper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            dataHelper.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final SQLiteDatabase db = dataHelper.getmDb();

        //setting employee for user_fragment
        String query = "SELECT firstname, lastname FROM employee WHERE (id = 1)";
        // Relies on the employee row with id 1 existing, because the cursor is read right after
        // moveToFirst without checking the result.
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        String firstname = cursor.getString(0);
        String lastname = cursor.getString(1);
        cursor.close();

        final EditText firstName = userView.findViewById(R.id.textedit_vorname);
        firstName.setText(firstname);
        final EditText lastName = userView.findViewById(R.id.textedit_nachname);
        lastName.setText(lastname);

        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String firstNameString = s.toString();
                String lastNameString = lastName.getText().toString();

                ContentValues cv = new ContentValues();
                cv.put("firstname", firstNameString);
                cv.put("lastname", lastNameString);
                // Fires on every keystroke. Both columns are written each time, so the other
                // field's current text is read to keep that name unchanged.
                db.update("employee", cv, "id=1", null);
            }
        });

        lastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String firstNameString = firstName.getText().toString();
                String lastNameString = editable.toString();

                ContentValues cv = new ContentValues();
                cv.put("firstname", firstNameString);
                cv.put("lastname", lastNameString);
                db.update("employee", cv, "id=1", null);
            }
        });

        //set selected segment by default
        final SegmentedControl weekDays = userView.findViewById(R.id.segmented_weekday_control);
        // Segment 0 matches the Monday row that is loaded into the slider further down.
        weekDays.setSelectedSegment(0);
        weekDays.addOnSegmentSelectListener(new OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(SegmentViewHolder segmentViewHolder, boolean isSelected, boolean isReselected) {
                if (isSelected) {
                    // The absolute position is 0-based, while weekday_id starts at 1.
                    loadNewWeekday(db, 1, segmentViewHolder.getAbsolutePosition() + 1);
                }
            }
        });

        //reference views for hour-calculation by displaying seekbar-valuse as hour and text
        hoursPerDay = userView.findViewById(R.id.text_view_day_hours);
        hoursPerWeek = userView.findViewById(R.id.text_view_week_hours);

        loadAllWeekdays(db);

        //reference SeekBar to set progress for the selected weekday
        userSeekbar = userView.findViewById(R.id.user_seekbar);
        // Each step is a quarter hour, so 52 steps cap a day at 13 hours.
        userSeekbar.setMax(52);
        userSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // This also runs when loadNewWeekday calls setProgress with a new value. Loading a
                // day therefore writes the loaded hours back and refreshes both labels.
                saveWeekday(db, weekDays.getLastSelectedAbsolutePosition(), 1);
                loadAllWeekdays(db);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //load default weekday, i.e. Monday into seekbar
        loadNewWeekday(db, 1, 1);

        //hide keyboard when touched outside of input-field
        userView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(v instanceof EditText)) {
                    hideKeyboard();
                }
                // Returning false leaves the touch unconsumed, so normal handling still runs after
                // the keyboard is hidden.
                return false;
            }
        });
        return userView;
    }

    //closes the database connection opened in onCreateView
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the helper opened in onCreateView. The captured db handle must not be used by
        // listeners after this point.
        dataHelper.close();
    }

    //method to store hours from the seekbar-progress to the database (employee_weekday-table)
    private void saveWeekday(SQLiteDatabase db, int weekdayToDisplay, int userId) {

        //setting text-view to behave like a timer
        String timeSpanText = "Zeitspanne: " + userSeekbar.getProgress() / 4 + "h " + (userSeekbar.getProgress() % 4 * 15) + "min";

        // For example, progress 30 gives 30 / 4 = 7 hours and 30 % 4 * 15 = 30 minutes, shown as
        // "Zeitspanne: 7h 30min".
        hoursPerDay.setText(timeSpanText);

        ContentValues cv = new ContentValues();
        // Stores fractional hours, so the same progress of 30 is saved as 7.5.
        cv.put("hours", userSeekbar.getProgress() / 4.0);
        // weekdayToDisplay is a 0-based segment position, and the +1 maps it to weekday_id.
        // Callers of loadNewWeekday instead pass the id already shifted.
        db.update("employee_weekday", cv, "weekday_id=? AND employee_id=?", new String[] {"" + (weekdayToDisplay + 1), "" + userId});
    }

    //method to load selected weekday hours from db (employee_weekday-table) to seekbar
    private void loadNewWeekday(SQLiteDatabase db, int employeeId, int weekday) {

        String[] weekdayQuery = {"" + weekday, "" + employeeId};
        Cursor cursor = db.query("employee_weekday",
                                    new String[] {"hours"},
                                    "weekday_id=? AND employee_id=?",
                                    weekdayQuery, null, null, null);
        cursor.moveToFirst();
        double weekDayDouble = cursor.getDouble(0);
        // The cast truncates. 7.5 hours becomes progress 30, while a stored 7.6 becomes 30.4 and
        // then 30.
        userSeekbar.setProgress((int) (weekDayDouble * 4));
        cursor.close();
    }

    //method to load all weekdays from db (employee_weekday-table) to calculate and display hours per week
    private void loadAllWeekdays(SQLiteDatabase db) {

        // Selects weekday_id 1 through 5 for employee 1, so the total covers only the first five
        // weekdays.
        String[] allWeekdayQuery = {"5", "1"};
        Cursor cursor = db.query("employee_weekday",
                                    new String[] {"hours"},
                                    "weekday_id<=? AND employee_id=?",
                                    allWeekdayQuery, null, null, null);
        double hoursPerWeekSum = 0;
        // Starting from 0, an empty result shows "Woche: 0.0". Five days of 7.5 hours would show
        // "Woche: 37.5".
        while (cursor.moveToNext()) {
            hoursPerWeekSum += cursor.getDouble(0);
        }
        hoursPerWeek.setText("Woche: " + hoursPerWeekSum);
        cursor.close();
    }

    //hides keyboard when pressed outside keyboard
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();

        // Nothing happens when no view currently holds focus, because there is then no window
        // token to hide the keyboard from.
        if (inputManager != null && view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
