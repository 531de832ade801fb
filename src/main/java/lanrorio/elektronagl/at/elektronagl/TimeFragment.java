/*
 * Fragment screen that adds a new time record, or edits an existing one, in the SQLite table
 * timeRecord. onCreateView reads the arguments and either seeds beginCalendar from the chosen day
 * (setBeginCalendar) or loads the stored row (populateEditingValues). A seekbar holds the duration
 * in quarter-hours, and endCalendar is derived from beginCalendar plus that duration; picker edits
 * flow back into the seekbar through updateSeekbar. On send, saveToDatabase validates the input,
 * adds default breaks for the day's first normal entry, stores the customer and writes the record.
 * Recently used customer and task strings are kept in SharedPreferences and shown as tap-to-fill
 * suggestions above the keyboard.
 */
package lanrorio.elektronagl.at.elektronagl;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

public class TimeFragment extends Fragment {

    /**
     * Each of these two constants serves both as the SharedPreferences file name and as the key
     * prefix, with suffixes _0 to _2 for the three most recent entries.
     */
    private static final String CUSTOMERS_SHARED_PREFERENCES_KEY = "CUSTOMERS_SHARED_PREFERENCES_KEY";
    private static final String TASK_SHARED_PREFERENCES_KEY = "TASK_SHARED_PREFERENCES_KEY";

    ScrollView scrollView;
    View placeHolderForKeyboard;

    TextView dayTextView;

    TextView typeTextView;

    TextView beginTextView;
    TextView beginEditText;
    SeekBar timeSeekbar;
    TextView endTextView;
    TextView endEditText;

    TextView durationTextView;

    TextView customerTextView;
    EditText customerEditText;

    TextView taskTextView;
    EditText taskEditText;

    SegmentedControl<String> recordTypes;

    /**
     * The start of the record; the date part comes from the arguments or the stored row, and only
     * hour and minute are changed by the picker.
     */
    Calendar beginCalendar = Calendar.getInstance();
    /**
     * Always rebuilt as a clone of beginCalendar plus the seekbar duration, so it must never alias
     * beginCalendar itself.
     */
    Calendar endCalendar = (Calendar) beginCalendar.clone();

    DataHelper myDbHelper;
    SQLiteDatabase db;

    /**
     * Set from the arguments; when true, saveToDatabase updates the row whose id is editingId
     * instead of inserting a new one.
     */
    boolean isInEditingMode = false;
    int editingId = 0;

    /**
     * Horizontal row of three suggestions, shown together with the keyboard placeholder and hidden
     * again by hideKeyboard.
     */
    RecyclerView keyboardSuggestionRecycler;


    public TimeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_time, container, false);

        // check if fragment is opened for editing or adding new time record
        Bundle bundle = this.getArguments();
        // Without arguments the fragment adds a record starting now, since both calendars keep
        // their creation time.
        if (bundle != null) {
            isInEditingMode = bundle.getBoolean("IS_EDITING_MODE", false);
            editingId = bundle.getInt("EDITING_ID", 0);

            // This only touches the calendars and the database, so it can run before any view is
            // looked up; updateDayTextView and updateBeginEditText later read the result.
            String selectedDate = bundle.getString("SELECTED_DATE_KEY");
            if (selectedDate != null) { setBeginCalendar(selectedDate); }
        }

        // initialize views
        scrollView = view.findViewById(R.id.scrollView);
        placeHolderForKeyboard = view.findViewById(R.id.placeholder_for_keyboard);
        keyboardSuggestionRecycler = view.findViewById(R.id.keyboard_suggestions);

        // segmented buttons with record types
        recordTypes = view.findViewById(R.id.segmented_day_type_control);
        // Segment positions 0 to 4 map to recordType_id 1 to 5 (position plus one, as written in
        // saveToDatabase).
        recordTypes.setSelectedSegment(0); // default: normal record

        // functionality of recordTypes
        recordTypes.addOnSegmentSelectListener(new OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(SegmentViewHolder segmentViewHolder, boolean isSelected, boolean setProgrammatically) {
                // Positions 1, 2 and 4 store only a start date, so every time, customer and task
                // field is hidden; position 3 keeps times but no customer or task; all other cases
                // show everything.
                if (segmentViewHolder.getAbsolutePosition() == 1 || segmentViewHolder.getAbsolutePosition() == 2 || segmentViewHolder.getAbsolutePosition() == 4 && isSelected) {
                    // hide every editable field if vacation, sickness leave or holiday was chosen
                    timeSeekbar.setVisibility(View.GONE);
                    beginTextView.setVisibility(View.GONE);
                    beginEditText.setVisibility(View.GONE);
                    endTextView.setVisibility(View.GONE);
                    endEditText.setVisibility(View.GONE);
                    durationTextView.setVisibility(View.GONE);
                    customerTextView.setVisibility(View.GONE);
                    customerEditText.setVisibility(View.GONE);
                    taskTextView.setVisibility(View.GONE);
                    taskEditText.setVisibility(View.GONE);
                } else if (segmentViewHolder.getAbsolutePosition() == 3 && isSelected) {
                    // Break records keep begin, end and duration but need no customer or task.
                    timeSeekbar.setVisibility(View.VISIBLE);
                    beginTextView.setVisibility(View.VISIBLE);
                    beginEditText.setVisibility(View.VISIBLE);
                    endTextView.setVisibility(View.VISIBLE);
                    endEditText.setVisibility(View.VISIBLE);
                    durationTextView.setVisibility(View.VISIBLE);
                    customerTextView.setVisibility(View.GONE);
                    customerEditText.setVisibility(View.GONE);
                    taskTextView.setVisibility(View.GONE);
                    taskEditText.setVisibility(View.GONE);
                    // 8 quarter-hours, so a break can last at most 2 hours.
                    timeSeekbar.setMax(4 * 2);
                } else {
                    timeSeekbar.setVisibility(View.VISIBLE);
                    beginTextView.setVisibility(View.VISIBLE);
                    beginEditText.setVisibility(View.VISIBLE);
                    endTextView.setVisibility(View.VISIBLE);
                    endEditText.setVisibility(View.VISIBLE);
                    durationTextView.setVisibility(View.VISIBLE);
                    customerTextView.setVisibility(View.VISIBLE);
                    customerEditText.setVisibility(View.VISIBLE);
                    taskTextView.setVisibility(View.VISIBLE);
                    taskEditText.setVisibility(View.VISIBLE);
                    // 52 quarter-hours, a range of 0 to 13 hours for normal records.
                    timeSeekbar.setMax(4 * 13);
                }
                updateTypeTextView();
            }
        });

        // day text view
        dayTextView = view.findViewById(R.id.textview_day);
        updateDayTextView();

        // type text view
        typeTextView = view.findViewById(R.id.textview_type);
        updateTypeTextView();

        // begin text
        beginTextView = view.findViewById(R.id.textview_begin);

        // begin edit text
        beginEditText = view.findViewById(R.id.textedit_begin);
        // TYPE_NULL stops the soft keyboard so the click listener can open the time picker
        // instead.
        beginEditText.setInputType(InputType.TYPE_NULL); // disable soft input
        beginEditText.setOnClickListener(v -> showDateTimePicker(true)); // open date/time picker
        updateBeginEditText();

        // seekbar for time
        timeSeekbar = view.findViewById(R.id.time_seekbar);
        // Progress counts quarter-hours: progress 34 means 34 × 15 = 510 minutes, or 8h 30min.
        timeSeekbar.setMax(4 * 13); // slider for: 13 hours
        timeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateEndCalendarAndTextViewFromSeekbar();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // end text
        endTextView = view.findViewById(R.id.textview_end);

        // end edit text
        endEditText = view.findViewById(R.id.textedit_end);
        endEditText.setInputType(InputType.TYPE_NULL); // disable soft input
        endEditText.setOnClickListener(v -> showDateTimePicker(false)); // open date/time picker

        // duration text view
        durationTextView = view.findViewById(R.id.textview_duration);
        // Must run after endEditText and durationTextView are found, since it writes both; it also
        // fixes endCalendar to begin plus the initial (or zero) duration.
        updateEndCalendarAndTextViewFromSeekbar();

        // customer text
        customerTextView = view.findViewById(R.id.textview_customer);

        // customer autocomplete edit text
        customerEditText = view.findViewById(R.id.autocomplete_customer);
        // Customer and task fields share the same suggestion mechanism and differ only in the
        // preferences file read.
        setTouchListenerForEditText(customerEditText, CUSTOMERS_SHARED_PREFERENCES_KEY);

        // task text
        taskTextView = view.findViewById(R.id.textview_task);

        // task edit text
        taskEditText = view.findViewById(R.id.textedit_task);
        setTouchListenerForEditText(taskEditText, TASK_SHARED_PREFERENCES_KEY);

        // buttons
        Button sendButton = view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(v -> {
            // The screen closes only when saveToDatabase accepts the input; on a validation
            // failure the toast is shown and the screen stays open.
            if (saveToDatabase()) { requireActivity().onBackPressed(); }
        });
        Button dismissButton = view.findViewById(R.id.dismiss_button);
        dismissButton.setOnClickListener(v -> requireActivity().onBackPressed());

        // hide keyboard on touch somewhere else
        scrollView.setOnTouchListener((v, event) -> {
            // Returning false lets the ScrollView still handle the touch and scroll normally.
            if (v != taskEditText) { hideKeyboard(); }
            return false;
        });

        // populate fields in editing mode with correct values
        if (isInEditingMode) { populateEditingValues(); }

        // In editing mode every field has already been filled from the stored row before the view
        // is returned.
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // release the connection opened by initializeDatabases
        if (myDbHelper != null) { myDbHelper.close(); }
    }


    /**
     * Shows the keyboard placeholder and suggestions whenever the field is touched, then scrolls
     * the field near the top of the screen.
     */
    private void setTouchListenerForEditText(EditText editText, String sharedPreferencesKey) {
        editText.setOnTouchListener((v, event) -> {
            placeHolderForKeyboard.setVisibility(View.VISIBLE);
            setupKeyboardSuggestions(editText, sharedPreferencesKey);
            // The 200 ms delay lets the placeholder's new visibility take effect before the scroll
            // position is computed; the field ends 40dp below the top edge.
            new Handler().postDelayed(
                    () -> scrollView.smoothScrollTo(0, editText.getTop() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())),
                    200);
            // Returning false keeps the normal touch handling, so the EditText still gains focus
            // and opens the keyboard.
            return false;
        });
    }


    /**
     * Reads the three stored slots, falling back to fixed defaults for missing keys, and binds a
     * fresh adapter that writes into the given EditText.
     */
    private void setupKeyboardSuggestions(EditText editText, String sharedPreferencesKey) {

        SharedPreferences prefs = requireContext().getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE);
        final String item1 = prefs.getString(sharedPreferencesKey + "_0", "Kunde");
        final String item2 = prefs.getString(sharedPreferencesKey + "_1", "Interessent");
        final String item3 = prefs.getString(sharedPreferencesKey + "_2", "Baustelle");

        // A new adapter is built on every touch so the row always reflects the latest saved
        // preferences.
        keyboardSuggestionRecycler.setVisibility(View.VISIBLE);
        KeyboardSuggestionAdapter adapter = new KeyboardSuggestionAdapter(
                new String[]{item1, item2, item3}, editText);
        keyboardSuggestionRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        keyboardSuggestionRecycler.setAdapter(adapter);
    }



    /**
     * Runs at the end of onCreateView because it writes into views that must already be found; it
     * reads the row with id editingId and, for a normal record, its customer name.
     */
    private void populateEditingValues() {
        initializeDatabases();

        // first query for time values
        String[] neededColumns = {"start", "end", "notes", "customer_id", "recordType_id"};
        String selectionArgs[] = {editingId + ""};
        String selection = "id=?";
        Cursor cursor = db.query("timeRecord", neededColumns, selection, selectionArgs,
                null, null, null, null);

        // If no row has this id, nothing is filled in and the fields keep their defaults.
        if (cursor.moveToFirst()) {
            String plain_startDate = cursor.getString(0); // e.g.: 10.01.2022 06:00
            String plain_endDate = cursor.getString(1);

            // Stored dates look like "dd.MM.yyyy HH:mm" (as written by getDateToSave); the parts
            // are split on the space, the dots and the colon.
            String[] dateAndTimeSplitted = plain_startDate.split(" ");
            String[] dateSplitted = dateAndTimeSplitted[0].split("\\.");
            String[] timeSplitted = dateAndTimeSplitted[1].split(":");


            // Calendar months are zero-based, so the stored month is lowered by one: "10.01.2022
            // 06:00" becomes year 2022, month 0, day 10, 06:00.
            beginCalendar.set(Integer.parseInt(dateSplitted[2]),
                    Integer.parseInt(dateSplitted[1])-1,
                    Integer.parseInt(dateSplitted[0]),
                    Integer.parseInt(timeSplitted[0]),
                    Integer.parseInt(timeSplitted[1]));
            // The end is rebuilt from the seekbar below rather than parsed, so it starts as a copy
            // of the begin.
            endCalendar = (Calendar) beginCalendar.clone();

            updateDayTextView();
            updateBeginEditText();
            // recordType_id 1 and 4 are the only types that store an end time and, for type 1, a
            // customer and task.
            if ( cursor.getInt(4) == 1 || cursor.getInt(4) == 4 ) {
                // if record type is normal or break, populate further fields
                int seekbarProgress =
                        (int) (4 * getTimeDifferenceFromStrings(plain_startDate, plain_endDate));
                // Duration in hours times four gives quarter-hours: 06:00 to 14:30 is 8.5 h,
                // giving progress 34, and the end is recomputed as 06:00 plus 34 × 15 min.
                timeSeekbar.setProgress(seekbarProgress);
                updateEndCalendarAndTextViewFromSeekbar();

                taskEditText.setText(cursor.getString(2));

                // second query for correct customer name
                String customerId = cursor.getString(3);
                // A null customer_id skips the second query and leaves the customer field empty.
                if (customerId != null) {
                    String[] customerCols = { "name" };
                    String[] selectionCustomerArgs = { customerId };
                    String selectionCustomer = "id=?";
                    Cursor customerCursor = db.query("customer", customerCols, selectionCustomer,
                            selectionCustomerArgs, null, null, null, null);

                    if (customerCursor.moveToFirst()) {
                        customerEditText.setText(customerCursor.getString(0)); // set name of customer in editText linked to given id
                    }
                    customerCursor.close();
                }
            }

            // update segmented control with record type
            recordTypes.setSelectedSegment(cursor.getInt(4) - 1);
            // The segment above was set to recordType_id minus one, the reverse of the mapping
            // used when saving.
            updateTypeTextView();
        }

        cursor.close();
    }


    /**
     * Returns the clock-time distance in hours from start to end, ignoring the date parts and
     * wrapping past midnight, so the result is always below 24.
     */
    private double getTimeDifferenceFromStrings(String plain_startDate, String plain_endDate) {
        int startH, startMin, endH, endMin;

        String startTimePlain = plain_startDate.split(" ")[1];
        String tempArray[] = startTimePlain.split(":");
        startH = Integer.parseInt(tempArray[0]);
        startMin = Integer.parseInt(tempArray[1]);

        String endTimePlain = plain_endDate.split(" ")[1];
        tempArray = endTimePlain.split(":");
        endH = Integer.parseInt(tempArray[0]);
        endMin = Integer.parseInt(tempArray[1]);


        int differenceH = 0;
        int differenceMin = 0;

        // A borrow is taken when the end minute is smaller: 22:45 to 01:15 gives 15 + 60 − 45 = 30
        // minutes and one hour less.
        if (startMin <= endMin) {
            differenceMin = endMin - startMin;
        } else {
            differenceMin = endMin + 60 - startMin;
            differenceH--;
        }

        // An earlier end hour is treated as the next day: continuing the example, −1 + (1 + 24 −
        // 22) = 2 hours, so the result is 2.5.
        if (startH <= endH) {
            differenceH = differenceH + (endH - startH);
        } else {
            differenceH = differenceH + ((endH + 24) - startH);
        }
        // Equal start and end give 0; minutes are returned as a fraction, so 30 minutes adds 0.5.
        return differenceH + differenceMin / 60.0;
    }


    /**
     * Opens a bottom-sheet picker in 15-minute steps and applies only the chosen hour and minute
     * to the begin or end calendar, keeping each calendar's date.
     */
    private void showDateTimePicker(boolean forBegin) {
        hideKeyboard();
        new SingleDateAndTimePickerDialog.Builder(getContext())
                .bottomSheet()
                .displayDays(false)
                .curved()
                .minutesStep(15)
                .mainColor(getResources().getColor(R.color.colorNagl))
                .listener(date -> {
                    // The picker's own date is ignored; this calendar only supplies hour and
                    // minute.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // For the begin, endCalendar is left untouched here and the seekbar is reset
                    // from the new distance below.
                    if (forBegin) {
                        saveBeginToCalendar(
                                beginCalendar.get(Calendar.YEAR),
                                beginCalendar.get(Calendar.MONTH),
                                beginCalendar.get(Calendar.DAY_OF_MONTH),
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE)
                        );
                        updateBeginEditText();
                    } else {
                        saveEndToCalendar(
                                endCalendar.get(Calendar.YEAR),
                                endCalendar.get(Calendar.MONTH),
                                endCalendar.get(Calendar.DAY_OF_MONTH),
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE)
                        );
                        updateEndCalendarAndTextViewFromEditText();
                    }
                    // Setting the progress, if it changes, runs the seekbar listener, which
                    // rebuilds endCalendar as begin plus whole quarter-hours.
                    updateSeekbar();
                }).display();
    }


    private void saveBeginToCalendar(int year, int month, int day, int hour, int minute) {
        beginCalendar.set(year, month, day, hour, minute);
    }


    private void saveEndToCalendar(int year, int month, int day, int hour, int minute) {
        endCalendar.set(year, month, day, hour, minute);
    }


    /**
     * Converts the millisecond distance from begin to end into quarter-hours: 08:00 to 10:30 is
     * 150 minutes, giving progress 10.
     */
    private void updateSeekbar() {
        long mStart = beginCalendar.getTimeInMillis();
        long mEnd = endCalendar.getTimeInMillis();

        long difference = (mEnd - mStart);
        long differenceM = difference / (60 * 1000);
        // Integer division drops partial quarters, so 20 minutes gives progress 1.
        timeSeekbar.setProgress((int) differenceM / 15);
    }


    private void updateDayTextView() {
        SimpleDateFormat formatter = new SimpleDateFormat("EE, dd.MM.yyyy", Locale.GERMAN);
        dayTextView.setText(formatter.format(beginCalendar.getTime()));
    }


    private void updateBeginEditText() {
        // The "kk" pattern counts hours 1 to 24, so midnight is formatted as 24 and then turned
        // into 00.
        SimpleDateFormat formatter = new SimpleDateFormat("kk:mm", Locale.GERMAN);
        String dateString = replace24with00inHoursFormat(formatter.format(beginCalendar.getTime()));
        beginEditText.setText(dateString);
    }


    private void updateEndCalendarAndTextViewFromEditText() {
        SimpleDateFormat formatter = new SimpleDateFormat("kk:mm", Locale.GERMAN);
        String dateString = replace24with00inHoursFormat(formatter.format(endCalendar.getTime()));
        endEditText.setText(dateString);

        // Duration text is built from the seekbar: progress 34 prints 34 / 4 = 8 hours and (34 %
        // 4) × 15 = 30 minutes.
        durationTextView.setText(String.format(Locale.GERMAN,"Zeitspanne: %dh %dmin", timeSeekbar.getProgress()/4, ( timeSeekbar.getProgress()%4 ) * 15));
    }


    private void updateEndCalendarAndTextViewFromSeekbar() {
        // Cloning the begin first makes the end depend only on begin and progress, discarding any
        // earlier end value.
        endCalendar = (Calendar) beginCalendar.clone();
        // Progress 10 from a begin of 08:00 gives an end of 10:30; Calendar.add rolls into the
        // next day when needed.
        endCalendar.add(Calendar.MINUTE, timeSeekbar.getProgress() * 15);
        SimpleDateFormat formatter = new SimpleDateFormat("kk:mm", Locale.GERMAN);
        String dateString = replace24with00inHoursFormat(formatter.format(endCalendar.getTime()));
        endEditText.setText(dateString);

        durationTextView.setText(String.format(Locale.GERMAN,"Zeitspanne: %dh %dmin", timeSeekbar.getProgress()/4, ( timeSeekbar.getProgress()%4 ) * 15));
    }


    /**
     * Shows the German label for the selected segment; an unknown position leaves the text
     * unchanged.
     */
    private void updateTypeTextView() {
        switch (recordTypes.getLastSelectedAbsolutePosition()) {
            case 0:
                typeTextView.setText("Normal"); break;
            case 1:
                typeTextView.setText("Urlaub"); break;
            case 2:
                typeTextView.setText("Krankenstand"); break;
            case 3:
                typeTextView.setText("Pause"); break;
            case 4:
                typeTextView.setText("Feiertag"); break;
        }
    }


    /**
     * Rewrites an hour of 24 to 00 in a full "date time" string, keeping the date as is:
     * "10.01.2022 24:12" becomes "10.01.2022 00:12".
     */
    private String replace24with00inDate(String date) { // e.g.: input is "10.01.2022 24:12"
        String[] arrayDateAndTime = date.split(" ");
        String[] arrayTime = arrayDateAndTime[1].split(":");
        if (Integer.parseInt(arrayTime[0]) == 24) { // hour is 24:xy
            return arrayDateAndTime[0] + " 00:" + arrayTime[1];
        } else { return date; }
    }


    /**
     * Same rewrite for a bare "HH:mm" string: "24:12" becomes "00:12", all other hours pass
     * through.
     */
    private String replace24with00inHoursFormat(String hours) { // e.g.: input is "24:12"
        String[] arrayTime = hours.split(":");
        if (Integer.parseInt(arrayTime[0]) == 24) { // hour is 24:xy
            return "00:" + arrayTime[1];
        } else { return hours; }
    }


    /**
     * Hides the placeholder, the suggestion row and the soft keyboard together, so the layout
     * returns to its unscrolled size.
     */
    private void hideKeyboard() {
        placeHolderForKeyboard.setVisibility(View.GONE);
        keyboardSuggestionRecycler.setVisibility(View.GONE);
        // Any view in the fragment's window supplies the window token, so the task field serves
        // for both edit texts.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(taskEditText.getWindowToken(), 0);
        }
    }




    /**
     * Lazily creates the helper and database handle once; later calls reuse them, and onDestroy
     * closes the helper.
     */
    private void initializeDatabases() {
        // Failures while creating or opening are only printed, and db is still taken from the
        // helper afterwards.
        if (myDbHelper == null || db == null) {
            myDbHelper = new DataHelper(getContext());

            try {
                myDbHelper.createDataBase();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            //open database
            try {
                myDbHelper.openDataBase();
            }catch(SQLException sqle){
                sqle.printStackTrace();
            }
            db = myDbHelper.getmDb();
        }
    }


    /**
     * Validates the form, writes the record and returns true only when the caller may close the
     * screen.
     */
    private boolean saveToDatabase() {
        // Only normal (0) and break (3) records store an end, so only they are rejected when begin
        // is later than end.
        if (beginCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()
                && (recordTypes.getLastSelectedAbsolutePosition() == 0
                || recordTypes.getLastSelectedAbsolutePosition() == 3)) {
            Toast.makeText(getContext(), "Startzeit ist größer als Endzeit!", Toast.LENGTH_LONG).show();
            return false;
        }
        // A normal record needs a customer and a task; the other types hide those fields and skip
        // this check.
        if (recordTypes.getLastSelectedAbsolutePosition() == 0
                && customerEditText.getText().toString().equals("")) {
            Toast.makeText(getContext(), "Kein Kunde ausgewählt!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (recordTypes.getLastSelectedAbsolutePosition() == 0
                && taskEditText.getText().toString().equals("")) {
            Toast.makeText(getContext(), "Auftragsnummer leer!", Toast.LENGTH_LONG).show();
            return false;
        }

        initializeDatabases();

        // Must run before the record below is written, or the new record would itself count as an
        // entry of the day; in editing mode the edited row already exists on that day, so no
        // breaks are added again.
        if (isFirstEntryOfDay() && recordTypes.getLastSelectedAbsolutePosition() == 0) {
            // add standard breaks if it is the first entry of the day
            addStandardBreaks();
        }

        // The start is stored as "dd.MM.yyyy HH:mm", the same text that populateEditingValues and
        // setBeginCalendar parse.
        ContentValues values = new ContentValues();
        values.put("start", getDateToSave(beginCalendar));

        // Other types leave the end out; on update this keeps the existing end column as it was.
        if (recordTypes.getLastSelectedAbsolutePosition() == 0
                || recordTypes.getLastSelectedAbsolutePosition() == 3) {
            values.put("end", getDateToSave(endCalendar));
        }

        // Position plus one gives the stored type id, so a break (position 3) is saved as 4.
        values.put("recordType_id", recordTypes.getLastSelectedAbsolutePosition()+1);

        if (recordTypes.getLastSelectedAbsolutePosition() == 0) {

            // Only normal records add their customer and task to the recent-suggestions lists.
            saveToSharedPreferences();

            ContentValues customerValues = new ContentValues();
            customerValues.put("name", customerEditText.getText().toString());
            // The name is inserted, then the id is read back by name below; if several rows share
            // the name, the first row returned supplies the id.
            db.insert("customer",
                    "name",
                    customerValues);

            String[] neededColumns = { "id" };
            String[] selectionArgs = { customerEditText.getText().toString() };
            String selection = "name=?";
            Cursor cursor = db.query("customer", neededColumns, selection, selectionArgs, null,
                    null, null);
            cursor.moveToFirst();
            long customerId = cursor.getLong(0);
            cursor.close();

            values.put("customer_id", customerId);

            values.put("notes", taskEditText.getText().toString());
        }
        // Every record, including the automatic breaks, is stored with employee id 1.
        values.put("employee_id", 1);

        // The update touches only the columns placed in values above.
        if (isInEditingMode) {
            // update record in editing mode
            String selectionArgs[] = {editingId + ""};
            String selection = "id=?";
            db.update("timeRecord", values, selection, selectionArgs);
        } else {
            // create new record otherwise
            db.insert("timeRecord", null, values);
        }

        return true;
    }


    /**
     * Returns true when no timeRecord start contains the begin date as text; records of any type
     * count.
     */
    private boolean isFirstEntryOfDay() {
        initializeDatabases();

        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
        String selectedDate = formatter.format(beginCalendar.getTime());

        String[] columns = { "start" };
        String selection = "start LIKE ?";
        // The date is matched anywhere in the start string: "10.01.2022" matches "10.01.2022
        // 06:00".
        String[] arguments = { "%" + selectedDate + "%" };
        Cursor cursor = db.query("timeRecord", columns, selection, arguments, null,
                null, null);
        int count = cursor.getCount();
        cursor.close();

        if (count > 0) {
            return false;
        } else { return true; }
    }


    /**
     * Inserts two break records (type 4) on the begin date: 09:00 to 09:15 and 12:00 to 12:30.
     */
    private void addStandardBreaks() { // at 09:00 & 12:00
        initializeDatabases();

        ContentValues breakValuesMorning = new ContentValues();
        ContentValues breakValuesNoon = new ContentValues();
        // Cloning keeps the begin date for both breaks while hour and minute are overwritten.
        Calendar breakCalendarMorning = (Calendar) beginCalendar.clone();
        Calendar breakCalendarNoon = (Calendar) beginCalendar.clone();

        setCalendarTo(breakCalendarMorning, 9, 0);
        breakValuesMorning.put("start", getDateToSave(breakCalendarMorning));
        setCalendarTo(breakCalendarMorning, 9, 15);
        breakValuesMorning.put("end", getDateToSave(breakCalendarMorning));
        breakValuesMorning.put("recordType_id", 4);
        breakValuesMorning.put("employee_id", 1);

        setCalendarTo(breakCalendarNoon, 12, 0);
        breakValuesNoon.put("start", getDateToSave(breakCalendarNoon));
        setCalendarTo(breakCalendarNoon, 12, 30);
        breakValuesNoon.put("end", getDateToSave(breakCalendarNoon));
        breakValuesNoon.put("recordType_id", 4);
        breakValuesNoon.put("employee_id", 1);

        // Both breaks are written before the caller inserts the record being saved.
        db.insert("timeRecord", null, breakValuesMorning);
        db.insert("timeRecord", null, breakValuesNoon);
    }


    /**
     * Changes only hour and minute; date, seconds and milliseconds are kept from the calendar
     * passed in.
     */
    private void setCalendarTo(Calendar calendar, int h, int min) {
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, min);
    }


    /**
     * Formats a calendar as "dd.MM.yyyy HH:mm", with a midnight of 24 turned into 00.
     */
    private String getDateToSave(Calendar calendar) {
        SimpleDateFormat formatterFull = new SimpleDateFormat("dd.MM.yyyy kk:mm", Locale.GERMAN);
        return replace24with00inDate(formatterFull.format(calendar.getTime()));
    }


    /**
     * Keeps two three-entry recent lists, one for customers and one for tasks, with the newest
     * value in slot 0.
     */
    private void saveToSharedPreferences() {
        String customer = customerEditText.getText().toString();
        String task = taskEditText.getText().toString();

        // add customer to SharedPreference
        SharedPreferences customerPrefs = requireContext().getSharedPreferences(
                CUSTOMERS_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        List<String> recentCustomers = new ArrayList<>();
        recentCustomers.add(customerPrefs.getString(CUSTOMERS_SHARED_PREFERENCES_KEY + "_0", "Kunde"));
        recentCustomers.add(customerPrefs.getString(CUSTOMERS_SHARED_PREFERENCES_KEY + "_1", "Interessent"));
        recentCustomers.add(customerPrefs.getString(CUSTOMERS_SHARED_PREFERENCES_KEY + "_2", "Baustelle"));
        // A new value is pushed to slot 0 and the others shift down, dropping slot 2: [A, B, C]
        // plus D becomes [D, A, B]; a value already present leaves the order unchanged.
        if ( !recentCustomers.contains(customer) ) {
            // add customer if it is not already in SharedPreferences
            SharedPreferences.Editor editor = customerPrefs.edit();
            // Slots that were never written are filled with the defaults read above.
            editor.putString(CUSTOMERS_SHARED_PREFERENCES_KEY + "_0", customer);
            editor.putString(CUSTOMERS_SHARED_PREFERENCES_KEY + "_1", recentCustomers.get(0));
            editor.putString(CUSTOMERS_SHARED_PREFERENCES_KEY + "_2", recentCustomers.get(1));
            editor.apply();
        }
        // add task to SharedPreference
        SharedPreferences taskPrefs = requireContext().getSharedPreferences(
                TASK_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        List<String> recentTasks = new ArrayList<>();
        recentTasks.add(taskPrefs.getString(TASK_SHARED_PREFERENCES_KEY + "_0", "Kunde"));
        recentTasks.add(taskPrefs.getString(TASK_SHARED_PREFERENCES_KEY + "_1", "Interessent"));
        recentTasks.add(taskPrefs.getString(TASK_SHARED_PREFERENCES_KEY + "_2", "Baustelle"));
        if ( !recentTasks.contains(task) ) {
            // add task if it is not already in SharedPreferences
            SharedPreferences.Editor editor = taskPrefs.edit();
            editor.putString(TASK_SHARED_PREFERENCES_KEY + "_0", task);
            editor.putString(TASK_SHARED_PREFERENCES_KEY + "_1", recentTasks.get(0));
            editor.putString(TASK_SHARED_PREFERENCES_KEY + "_2", recentTasks.get(1));
            editor.apply();
        }
    }


    /**
     * Sets the begin to the latest end time of a normal record on the chosen day, or to 05:00 if
     * there is none; only the part of chosenDate before the first space is used as the date.
     */
    private void setBeginCalendar(String chosenDate) {
        initializeDatabases();
        // check for ending time on same day
        String[] columns = { "end" };
        String selection = "end LIKE ? AND recordType_id LIKE ?";
        String[] arguments = { "%" + chosenDate + "%", "1" }; // explicit choose record types with id 1
        Cursor cursor = db.query("timeRecord", columns, selection, arguments, null,
                null, null, null);
        int count = cursor.getCount();

        // With matching rows the fallback is 00:00, so the loop below must find a later end to
        // replace it.
        String maximumString = chosenDate.split(" ")[0];
        if (count == 0) {
            maximumString += " 05:00"; // early as 05:00 if no record on same day exists
        } else {
            maximumString += " 00:00";
        }
        // Starts at 0, so an end of exactly 00:00 never replaces the fallback.
        int maximum = 0;

        // Compares times as HHmm numbers: "14:30" gives 1430, which beats "09:15" at 915.
        while (cursor.moveToNext()) {
            String date = cursor.getString(0);
            int number = getNumberOfTimeString(date);

            if (number > maximum) {
                maximum = number;
                maximumString = date;
            }
        }

        // now set begin calendar with maximal date
        String[] dateAndTimeSplitted = maximumString.split(" ");
        // The winning time is split and parsed like a stored date; months are zero-based in
        // Calendar.
        String[] dateSplitted = dateAndTimeSplitted[0].split("\\.");
        String[] timeSplitted = dateAndTimeSplitted[1].split(":");

        int startM = Integer.parseInt(timeSplitted[1]);
        // Minutes are rounded down to a quarter-hour to fit the 15-minute grid: 14:37 becomes
        // 14:30.
        startM = startM - (startM % 15);

        beginCalendar.set(Integer.parseInt(dateSplitted[2]),
                Integer.parseInt(dateSplitted[1])-1,
                Integer.parseInt(dateSplitted[0]),
                Integer.parseInt(timeSplitted[0]),
                startM);
        endCalendar = (Calendar) beginCalendar.clone();
        cursor.close();
    }


    /**
     * Joins hour and minute digits into one integer so times can be compared numerically.
     */
    private int getNumberOfTimeString(String dateAndTime) {
        String timeString = dateAndTime.split(" ")[1]; // e.g.: 12:36 ... or with special case: 24:12
        String[] timeSplitted = timeString.split(":");
        return Integer.parseInt(timeSplitted[0] + timeSplitted[1]); // e.g.: 1236 ... or with special case: 2412
    }



    /**
     * Adapter for the suggestion row; each cell writes its text into the bound EditText and closes
     * the keyboard.
     */
    private class KeyboardSuggestionAdapter extends RecyclerView.Adapter<KeyboardSuggestionAdapter.SuggestionViewHolder> {

        private final String[] items;
        private final EditText editText;

        public KeyboardSuggestionAdapter(String[] items, EditText editText) {
            this.items = items;
            this.editText = editText;
        }


        @NonNull
        @Override
        public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.keyboard_suggestion_cell, parent, false);
            return new SuggestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
            // The position is read from the holder at bind time and again at click time, so the
            // click always uses the holder's current position.
            holder.textView.setText(items[holder.getAdapterPosition()]);
            holder.textView.setOnClickListener(v -> {
                // on click select current item
                editText.setText(items[holder.getAdapterPosition()]);
                hideKeyboard();
            });

            // The last cell hides its divider: with three items only position 2 has no border.
            if (holder.getAdapterPosition() == getItemCount()-1) {
                holder.borderView.setVisibility(View.GONE);
            } else {
                holder.borderView.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public int getItemCount() {
            return items.length;
        }


        /**
         * Holds the label and the divider view of one suggestion cell.
         */
        class SuggestionViewHolder extends RecyclerView.ViewHolder {

            // VARIABLES
            TextView textView;
            View borderView;

            // CONSTRUCTOR

            public SuggestionViewHolder(View itemView) {
                super(itemView);

                this.textView = itemView.findViewById(R.id.keyboard_suggestion_text);
                this.borderView = itemView.findViewById(R.id.keyboard_suggestion_border);

            }
        }
    }

}
