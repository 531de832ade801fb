/*
 * Shows a weekly time sheet read from a local SQLite database and turns a chosen week into an
 * uploaded JSON report. A horizontal list offers four weeks: the previous, current and next two.
 * Its selectedPosition, applied to mainCalendar by getSelectedWeekCalendar, fixes the week that
 * every query, label and report uses. A segmented control picks a day from Monday to Saturday,
 * whose records CalendarAdapter shows out of one flat list of day headers and entries. Its segment
 * at position 6 instead runs generateJsonAndSendToServer, which writes the report file and passes
 * it to HTTPSUpload. Swiping deletes an entry from both the list and the timeRecord table, the
 * button opens NewEntryActivity for the selected date, and initializeDatabases opens the shared
 * connection that onDestroy closes.
 */
package lanrorio.elektronagl.at.elektronagl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class OverviewFragment extends Fragment {
    /**
     * Its selectedPosition is read by getSelectedWeekCalendar, so this adapter must exist before
     * anything asks for the selected week.
     */
    private WeekRecyclerAdapter weekAdapter;
    private CalendarAdapter calendarAdapter;
    private LinearLayoutManager calendarLayoutManger;
    /**
     * The last selected segment decides which day CalendarAdapter shows and which date the button
     * passes on; positions 0 to 5 are treated as Monday to Saturday and position 6 as the send
     * action.
     */
    SegmentedControl weekDayControl;
    private TextView totalHoursPerWeek;
    /**
     * Base date for every week calculation; callers always work on clones, and after the possible
     * Sunday shift in onCreateView it is not changed again.
     */
    private Calendar mainCalendar = Calendar.getInstance();
    private RecyclerView calendarRecycler;

    private TextView fromTextView;
    private TextView tillTextView;
    /**
     * Shared connection set by initializeDatabases; each method that queries calls that first, so
     * it is opened once per fragment instance.
     */
    private SQLiteDatabase db;
    private DataHelper myDbHelper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overview, container, false);

        // The database must be open before CalendarAdapter and loadTotalHoursOfAllWeekdays run
        // their queries further down.
        initializeDatabases();

        //WEEK SELECT SETUP
        if(mainCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // On a Sunday the base date moves back one week; the label loop below and
            // getSelectedWeek test the same day to move their week numbers forward again.
            mainCalendar.add(Calendar.WEEK_OF_YEAR, -1);
        }

        RecyclerView recyclerView = view.findViewById(R.id.week_recycler_view);
        LinearLayoutManager weekLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(weekLayoutManager);

        // The loop adds one week before reading, so starting two weeks back yields labels for
        // offsets -1, 0, +1 and +2 from mainCalendar, matching the offset selectedPosition - 1
        // used by getSelectedWeekCalendar.
        Calendar c = (Calendar) mainCalendar.clone();
        c.add(Calendar.WEEK_OF_YEAR,-2);

        ArrayList<String> weeks = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            c.add(Calendar.WEEK_OF_YEAR, 1);
            // On a Sunday, mainCalendar was moved back one week, so the label is read one week
            // later. The shown number then stays the same as the one getSelectedWeek produces for
            // the file name.
            if(mainCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                Calendar nextWeek = (Calendar) c.clone();
                nextWeek.add(Calendar.WEEK_OF_YEAR, 1);
                weeks.add("" + nextWeek.get(Calendar.WEEK_OF_YEAR));
            } else {
                weeks.add("" + c.get(Calendar.WEEK_OF_YEAR));
            }
        }

        // Position 1 is offset 0, so the current week starts selected and is also stored as
        // firstSelected, whose label gets the highlight colour.
        weekAdapter = new WeekRecyclerAdapter(weeks.toArray(new String[0]), 1);
        recyclerView.setAdapter(weekAdapter);

        //SEGMENTED DAY SELECT SETUP
        weekDayControl = view.findViewById(R.id.segmented_weekday_control);
        // Must run after weekAdapter is set, because getSelectedWeekCalendar reads its
        // selectedPosition.
        weekDayControl.addSegments(new SQLAlreadySentCommunicator().getWeekData(getContext(), getSelectedWeekCalendar()));
        weekDayControl.setSelectedSegment(0);
        weekDayControl.addOnSegmentSelectListener((holder, isSelected, isAutoSelected) -> {
            // CalendarAdapter reads the last selected segment in getItemCount and
            // onBindViewHolder, so selecting another day only needs a full refresh of the same
            // adapter.
            if (isSelected && holder.getAbsolutePosition() < 6) {
                calendarAdapter.notifyDataSetChanged();
            }
            if(isSelected && holder.getAbsolutePosition() == 6) {
                try {
                    // The segment data is the send state string; "Senden" uploads at once, while
                    // any other value asks for confirmation before sending the same week again.
                    String sendState = (String) holder.getSegmentData();
                    if(!sendState.equals("Senden")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                                .setTitle("Info")
                                .setMessage("Der Bericht für diese Woche wurde bereits hochgeladen. Erneut hochladen?")
                                .setNegativeButton("Abbrechen", (dialog1, which) -> dialog1.dismiss())
                                .setPositiveButton("Ja", (dialogInterface, i) -> {
                                    try {
                                        generateJsonAndSendToServer(getActivity());
                                    } catch (JSONException | IOException e) {
                                        e.printStackTrace();
                                    }
                                });
                        builder.show();
                    } else {
                        generateJsonAndSendToServer(getActivity());
                    }
                } catch (IOException e) {
                    // Failures while building or writing the report are only printed; the segment
                    // stays selected and no message is shown.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //DATE SETUP
        fromTextView = view.findViewById(R.id.calendar_week_from_text_view);
        tillTextView = view.findViewById(R.id.calendar_week_till_text_view);
        // Needs weekAdapter and both text views, which are all assigned by this point.
        updateFromTill();

        //TOTAL WORKING HOURS SETUP
        totalHoursPerWeek = view.findViewById(R.id.total_hours_of_week);

        //CALENDAR RECYCLER SETUP
        calendarRecycler = view.findViewById(R.id.calendar_recycler_view);
        calendarLayoutManger = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        calendarRecycler.setLayoutManager(calendarLayoutManger);

        // At the initial selectedPosition this clone equals getSelectedWeekCalendar(); a clone is
        // passed because the constructor moves its argument to Monday.
        calendarAdapter = new CalendarAdapter((Calendar) mainCalendar.clone());
        calendarRecycler.setAdapter(calendarAdapter);

        // Runs after calendarAdapter is built, since it sums that adapter's item list, and after
        // totalHoursPerWeek is found.
        loadTotalHoursOfAllWeekdays();

        //SWIPE TO DELETE RECORD
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getContext()){
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {
                // Position 0 of the visible slice is always the day header (view type 0), so only
                // record rows are deleted; swiping a header does nothing.
                if(calendarAdapter.getItemViewType(viewHolder.getAdapterPosition()) == 1) {
                    calendarAdapter.removeItem(viewHolder.getAdapterPosition());
                }
            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(calendarRecycler);

        //FAB
        FloatingActionButton fab = view.findViewById(R.id.overview_new_item_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newEntryIntent = new Intent(getContext(), NewEntryActivity.class);
                Calendar calendar = getSelectedWeekCalendar();
                // Moves to the Sunday of the calendar's week, because SUNDAY is the lowest
                // DAY_OF_WEEK value: from a Wednesday (4) it adds 1 - 4 = -3 days.
                calendar.add(Calendar.DAY_OF_WEEK, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.SUNDAY);
                int selectedDay = weekDayControl.getLastSelectedAbsolutePosition();
                // Segment index 0 becomes 1 so that adding it to the Sunday gives Monday; segment
                // 2 gives Sunday + 3 = Wednesday.
                selectedDay++;
                if(selectedDay < 7) {
                    calendar.add(Calendar.DAY_OF_WEEK, selectedDay);
                } else {
                    // Segment 6 (the send segment) gives 7, which has no day, so the base date is
                    // used instead.
                    calendar = (Calendar) mainCalendar.clone();
                }

                // The date is passed as text in dd.MM.yyyy, the same pattern the timeRecord
                // queries search for.
                String selectedDate = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(calendar.getTime());
                newEntryIntent.putExtra("SELECTED_DATE_KEY", selectedDate);
                startActivity(newEntryIntent);
            }
        });

        return view;
    }

    /**
     * Uses the first employee row: last name followed by the first letter of the first name, so
     * "Muster" and "Max" give "MusterM". Returns an empty string when the table is empty, and
     * leaves out a part that is null or empty.
     */
    private String getShortName() {
        String firstname = "";
        String lastname = "";
        String[] columnsEmployee = {"firstname", "lastname"};

        Cursor cursorEmployee = db.query("employee", columnsEmployee, null, null, null, null, null, null);
        if(cursorEmployee.moveToFirst()) {
            firstname = cursorEmployee.getString(0);
            lastname = cursorEmployee.getString(1);
        } else {
            cursorEmployee.close();
            return "";
        }
        cursorEmployee.close();
        String shortName = "";
        if(lastname != null && !lastname.equals("")) {
            shortName += lastname;
        }
        if(firstname != null && !firstname.equals("")) {
            shortName += firstname.charAt(0);
        }

        return shortName;
    }

    /**
     * Same query as getShortName but joins "lastname firstname" with a space; with no first name
     * the result keeps a trailing space, and an empty table gives "".
     */
    private String getCompleteName() {
        String firstname = "";
        String lastname = "";
        String[] columnsEmployee = {"firstname", "lastname"};

        Cursor cursorEmployee = db.query("employee", columnsEmployee, null, null, null, null, null, null);
        if(cursorEmployee.moveToFirst()) {
            firstname = cursorEmployee.getString(0);
            lastname = cursorEmployee.getString(1);
        } else {
            cursorEmployee.close();
            return "";
        }
        cursorEmployee.close();
        String shortName = "";
        if(lastname != null && !lastname.equals("")) {
            shortName += lastname + " ";
        }
        if(firstname != null && !firstname.equals("")) {
            shortName += firstname;
        }

        return shortName;
    }

    /**
     * Builds a report of calendarWeek, year, fileName, duration, name, one object per day from
     * Monday to Saturday, and the week totals, filling a Report with the same header values. It
     * then writes and uploads it. Each day object holds date, start, end, a breaks object and
     * usually a records array.
     */
    final void generateJsonAndSendToServer(Context context) throws JSONException, IOException {
        // Called from listener callbacks, so it makes sure the connection is open before the
        // queries below.
        initializeDatabases();
        JSONObject json = new JSONObject();
        Report report = new Report();

        //HEADER
        Calendar calendar = getSelectedWeekCalendar();
        // Subtracting DAY_OF_WEEK - MONDAY moves the calendar to Monday. The week
        // number and the year that week belongs to are read from that Monday.
        calendar.add(Calendar.DAY_OF_WEEK, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY));
        String calendarWeek  = Integer.toString(calendar.get(Calendar.WEEK_OF_YEAR));
        String year  = Integer.toString(calendar.getWeekYear());
        json.put("calendarWeek", calendarWeek);
        json.put("year", year);
        report.calendarWeek = calendarWeek;
        report.year = year;

        // The same name is computed again in generateFileAndSendToServer for the file itself.
        String fileName = getFileName();
        json.put("fileName", fileName);
        report.fileName = fileName;

        String duration = getWeekDuration();
        json.put("duration", duration);
        report.duration = duration;

        String name = getCompleteName();
        json.put("name", name);
        report.name = name;

        //WEEKDAYS - ARRAY OF DAYS - OBJECT FOR EVERY DAY
        double totalPerformanceWorkingHours = 0;
        // Target hours count Monday to Friday only; Saturday's target is still used for absence
        // records below.
        double totalTargetWorkingHours = 0;

        JSONArray dayArray = new JSONArray();
        // The calendar starts on Monday and advances one day at the end of every iteration,
        // including the early continue for empty days.
        for (int i = 0; i < 6 ; i++) { //Monday - Saturday
            // Weekday id i + 1 is 1 for Monday; employee_weekday must hold rows for ids 1 to 5,
            // since Double.valueOf throws on the empty string returned when no row is found.
            String hour = getShouldHoursForDay(i + 1);
            if(i < 5) {
                totalTargetWorkingHours += Double.valueOf(hour);
            }


            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
            String date = sdf.format(calendar.getTime());

            String what = "start LIKE ?";
            // The wildcards match every row whose start text contains this date; the code below
            // takes the time after the first space of start and end.
            String[] param = {"%" + date + "%"};
            String[] columnsTimeRecord = {"start", "end", "notes", "customer_id", "recordType_id"};

            Cursor timeRecordCursor = db.query("timeRecord", columnsTimeRecord, what, param, null, null, null);

            // A day without records still appears with empty start and end, an empty breaks object
            // and an empty records array.
            if(timeRecordCursor.getCount() == 0) {
                JSONObject dayObject = new JSONObject();
                dayObject.put("date", sdf.format(calendar.getTime()));
                dayObject.put("start", "");
                dayObject.put("end", "");
                dayObject.put("breaks", new JSONObject());
                dayObject.put("records", new JSONArray());

                dayArray.put(dayObject);

                timeRecordCursor.close();
                // The date must advance before continue, or the next weekday would query the same
                // date again.
                calendar.add(Calendar.DAY_OF_WEEK, 1);
                continue;
            }

            JSONArray tempRecordArray = new JSONArray();
            String dayStart = "";
            String dayEnd = "";
            // Becomes false once a vacation, sick-leave or holiday record is seen; the day then
            // takes its start and end from that record instead of from the earliest and latest
            // Normal times.
            boolean workOnlyForThisDay = true;

            // Placeholder values only; the first Normal record replaces them because dayStart is
            // still empty then.
            int minMinute = 0;
            int minHour = 0;
            int maxMinute = 60;
            int maxHour = 24;

            Map<String, Double> breaks = new HashMap<>();

            while(timeRecordCursor.moveToNext()) { //Loop over TimeRecords of today
                int idRecordType = timeRecordCursor.getInt(4);
                // Record types outside 1 to 5 are skipped and add nothing to the day.
                switch(idRecordType) {
                    case 1: //Normal
                        JSONObject temp = new JSONObject();

                        String start = timeRecordCursor.getString(0);
                        String end = timeRecordCursor.getString(1);
                        String jobDescription = timeRecordCursor.getString(2);
                        int customerId = timeRecordCursor.getInt(3);

                        String startTime = start.split(" ")[1];
                        String endTime = end.split(" ")[1];

                        // Keeps the earliest start, comparing hours first and minutes only on
                        // equal hours: after 08:15, a later 07:50 replaces it and 08:30 does not.
                        if(dayStart.equals("")) {
                            minHour = Integer.valueOf(startTime.split(":")[0]);
                            minMinute = Integer.valueOf(startTime.split(":")[1]);
                            dayStart = startTime;
                        } else {
                            int tempHour = Integer.valueOf(startTime.split(":")[0]);
                            int tempMin = Integer.valueOf(startTime.split(":")[1]);
                            if(tempHour < minHour || (tempHour == minHour && tempMin < minMinute)) {
                                minHour = tempHour;
                                minMinute = tempMin;
                                dayStart = startTime;
                            }
                        }
                        // Mirror of the start logic, keeping the latest end time of the day's
                        // Normal records.
                        if(dayEnd.equals("")) {
                            maxHour = Integer.valueOf(endTime.split(":")[0]);
                            maxMinute = Integer.valueOf(endTime.split(":")[1]);
                            dayEnd = endTime;
                        } else {
                            int tempHour = Integer.valueOf(endTime.split(":")[0]);
                            int tempMin = Integer.valueOf(endTime.split(":")[1]);
                            if(tempHour > maxHour || (tempHour == maxHour && tempMin > maxMinute)) {
                                maxHour = tempHour;
                                maxMinute = tempMin;
                                dayEnd = endTime;
                            }
                        }
                        temp.put("type", "Normal");
                        temp.put("start", startTime);
                        temp.put("end", endTime);

                        // Gross hours from start to end; breaks are reported per record below but
                        // are not subtracted from totalPerformanceWorkingHours.
                        double hours = getTimeDifferenceFromStrings(start, end);
                        temp.put("hours", Double.toString(hours));
                        totalPerformanceWorkingHours += hours;

                        temp.put("job", jobDescription);

                        String[] columnsCustomer = {"name"};
                        String[] param2 = {"" + customerId};

                        // A customer id without a matching row still produces a record, with an
                        // error text in place of the customer name.
                        Cursor customerCursor = db.query("customer", columnsCustomer, "id=?", param2, null, null, null, null);

                        if(customerCursor.moveToFirst()) {
                            temp.put("customer", customerCursor.getString(0));
                        } else {
                            temp.put("customer", "Fehler - Kein Kunde gefunden!");
                        }
                        customerCursor.close();

                        tempRecordArray.put(temp);
                        break;
                    case 2: //Urlaub
                        // dayStart receives the full "date time" text here; a later absence record
                        // on the same day overwrites it.
                        workOnlyForThisDay = false;
                        dayStart = timeRecordCursor.getString(0);
                        JSONObject tempU = new JSONObject();
                        tempU.put("type", "Urlaub");
                        putValuesInRecordObject(tempU, dayStart, hour);

                        tempRecordArray.put(tempU);
                        break;
                    case 3: //Krankenstand
                        workOnlyForThisDay = false;
                        dayStart = timeRecordCursor.getString(0);
                        JSONObject tempK = new JSONObject();
                        tempK.put("type", "Krankenstand");
                        putValuesInRecordObject(tempK, dayStart, hour);

                        tempRecordArray.put(tempK);
                        break;
                    case 4: //Pause
                        start = timeRecordCursor.getString(0);
                        end = timeRecordCursor.getString(1);

                        startTime = start.split(" ")[1];
                        endTime = end.split(" ")[1];

                        // The key holds the interval text, so two pauses with identical times
                        // share one entry and count once.
                        breaks.put(startTime + " - " + endTime, getTimeDifferenceFromStringsOnlyHours(startTime, endTime));
                        break;
                    case 5:
                        workOnlyForThisDay = false;
                        dayStart = timeRecordCursor.getString(0);
                        JSONObject tempF = new JSONObject();
                        tempF.put("type", "Feiertag");
                        putValuesInRecordObject(tempF, dayStart, hour);

                        tempRecordArray.put(tempF);
                        break;
                }
            }

            // Runs as a second pass because the day's pauses are only all known once the cursor
            // loop has finished.
            JSONArray finalTempRecordArray = new JSONArray();
            for (int j = 0; j < tempRecordArray.length(); j++) { //Loop over records of today
                JSONObject jsTemp = tempRecordArray.getJSONObject(j);

                if(jsTemp.getString("type").equals("Normal")) {

                    double breakSum = 0;
                    for (String key: breaks.keySet()) {
                        String[] timeString = key.split(" - ");
                        double startBreak = getHoursFromTimeString(timeString[0].trim());
                        double endBreak = getHoursFromTimeString(timeString[1].trim());
                        double startReal = getHoursFromTimeString(jsTemp.getString("start"));
                        double endReal = getHoursFromTimeString(jsTemp.getString("end"));

                        // Pauses that lie wholly outside the record are skipped; the others are
                        // clipped to the record. Record 08:00–12:00 and pause 11:30–12:30 give
                        // start 11.5 and end 12.0, adding 0.5 hours.
                        if(startBreak > endReal || endBreak < startReal) {
                            continue;
                        }

                        if(startBreak - startReal > 0) {
                            startReal = startBreak;
                        }
                        if(endBreak - endReal < 0) {
                            endReal = endBreak;
                        }

                        breakSum += endReal - startReal;
                    }
                    // Absence records get no breaks field, only Normal records do.
                    jsTemp.put("breaks", "" + breakSum);
                }
                finalTempRecordArray.put(jsTemp);
            }

            JSONObject dayObject = new JSONObject();
            dayObject.put("date", sdf.format(calendar.getTime()));

            // A day with only Normal and pause records reports its earliest start, latest end and
            // all pause intervals with their hours as strings.
            if(workOnlyForThisDay) {
                JSONObject breakJson = new JSONObject();
                for (String key: breaks.keySet()) {
                    breakJson.put(key, "" + breaks.get(key));
                }

                dayObject.put("start", dayStart);
                dayObject.put("end", dayEnd);
                dayObject.put("breaks", breakJson);
            } else {
                // An absence day starts at the time of the last absence record read and ends after
                // that weekday's target hours.
                dayObject.put("start", dayStart.split(" ")[1]);
                dayObject.put("end", addTargetHoursToStart(dayStart.split(" ")[1], hour));
                dayObject.put("breaks", new JSONObject());
            }

            // A day with only pause records gets no records field at all, unlike an empty day,
            // which gets an empty array.
            if(tempRecordArray.length() > 0) {
                dayObject.put("records", finalTempRecordArray);
            }

            timeRecordCursor.close();

            dayArray.put(dayObject);

            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }
        // Totals are sent as strings, like every other number in the report.
        json.put("performanceWorkingHours", Double.toString(totalPerformanceWorkingHours));
        json.put("targetWorkingHours", Double.toString(totalTargetWorkingHours));

        json.put("days", dayArray);

        generateFileAndSendToServer(context, json, report);
    }

    /**
     * This returns the week number for the file name. The Sunday check reads the field
     * mainCalendar, not the parameter, and moves the parameter one week on again for the week
     * that was shifted in onCreateView.
     */
    private int getSelectedWeek(Calendar selectedWeekCalendar) {
        // The parameter is changed in place on a Sunday; getFileName passes a fresh calendar, so
        // nothing else sees the change.
        int currentDay = mainCalendar.get(Calendar.DAY_OF_WEEK);
        if(currentDay == Calendar.SUNDAY) selectedWeekCalendar.add(Calendar.WEEK_OF_YEAR, 1);
        return selectedWeekCalendar.get(Calendar.WEEK_OF_YEAR);
    }
    /**
     * Fills an absence record: start is the time after the space in dayStart, end is start plus
     * the target hours, hours is the target string, and job and customer stay empty.
     */
    private void putValuesInRecordObject(JSONObject holidayObject, String dayStart, String hour) throws JSONException {
        String start = dayStart.split(" ")[1];
        holidayObject.put("start", start);

        holidayObject.put("end", addTargetHoursToStart(start, hour));
        holidayObject.put("hours", hour);
        holidayObject.put("job", "");
        holidayObject.put("customer", "");
    }

    private void loadTotalHoursOfAllWeekdays() {
        initializeDatabases();
        // Weekday ids 1 to 5 (Monday to Friday) for employee id 1 make up the target of the week.
        String[] paramEmployeeWeekday = {"5", "1"};
        String[] columnsEmployeeWeekday = {"hours"};

        Cursor cursorEmployeeWeekday = db.query("employee_weekday", columnsEmployeeWeekday, "weekday_id<=? AND employee_id=?", paramEmployeeWeekday, null, null, null);

        double sollHours = 0.0;
        double istHours = 0.0;
        while(cursorEmployeeWeekday.moveToNext()) {
            sollHours += cursorEmployeeWeekday.getDouble(0);
        }
        cursorEmployeeWeekday.close();

        Calendar calendar = getSelectedWeekCalendar();
        calendar.add(Calendar.DAY_OF_WEEK, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY));


        // Sums the net duration of every item with a header from all six days in the adapter,
        // skipping pauses (type 4); the adapter's list is read, so it must be rebuilt before this
        // runs.
        for (CalendarItem calendarItem : calendarAdapter.calendarItemList) {
            if(calendarItem.recordType != 4 && calendarItem.headerItem != null) {
                istHours += getDuration(calendarItem);
            }
        }
        // Shows actual against target hours, for example "32.5 / 38.5".
        totalHoursPerWeek.setText(istHours + " / " + sollHours);
    }

    /**
     * Adds a decimal number of hours to an "HH:mm" time: "07:30" plus "8.5" adds 8 hours, then
     * (int)(0.5 * 60) = 30 minutes, giving "16:00". Only HH:mm is formatted, so the fixed date
     * merely carries the time, and results past midnight wrap, so "20:00" plus "6" gives "02:00".
     */
    private String addTargetHoursToStart(String start, String hour) {
        String[] startSplit = start.split(":");
        int h = Integer.valueOf(startSplit[0]);
        int m = Integer.valueOf(startSplit[1]);

        double targetHours = Double.valueOf(hour);

        Calendar calendar = Calendar.getInstance(Locale.UK);
        calendar.set(2019 , 1, 1 , h , m);
        calendar.add(Calendar.HOUR , (int) targetHours);
        calendar.add(Calendar.MINUTE , (int) ((targetHours % 1) * 60));
        return new SimpleDateFormat("HH:mm", Locale.GERMAN).format(calendar.getTime());
    }

    /**
     * Same addition on a full "dd.MM.yyyy HH:mm" text, keeping the date so the result can roll
     * into the next day.
     */
    private String addTargetHoursToStartFullDate(String start, String hour) {
        String[] fullSplit = start.split(" ");
        String[] d = fullSplit[0].split("\\.");
        String[] s = fullSplit[1].split(":");
        int m = Integer.valueOf(s[1]);
        int h = Integer.valueOf(s[0]);

        int day = Integer.valueOf(d[0]);
        // Calendar months are zero-based, so month 03 becomes 2.
        int month = Integer.valueOf(d[1]) - 1;
        int year = Integer.valueOf(d[2]);

        double targetHours = Double.valueOf(hour);

        Calendar calendar = Calendar.getInstance(Locale.UK);
        calendar.set(year , month, day , h , m);
        calendar.add(Calendar.HOUR , (int) targetHours);
        calendar.add(Calendar.MINUTE , (int) ((targetHours % 1) * 60));
        // The output pattern uses hh, the 1–12 hour field, with no AM/PM marker.
        return new SimpleDateFormat("dd.MM.yyyy hh:mm", Locale.GERMAN).format(calendar.getTime());
    }

    /**
     * Writes the report to the app's external files directory under getFileName(), then uploads
     * that file.
     */
    private void generateFileAndSendToServer(Context context, JSONObject jsonObject, Report report) throws IOException {
        File jsonFile = new File(context.getExternalFilesDir(null), getFileName());

        if(!jsonFile.exists()) {
            jsonFile.createNewFile();
        }

        // FileWriter without append replaces any earlier content, so a resend leaves only the
        // newest report in the file.
        BufferedWriter bw = new BufferedWriter(new FileWriter(jsonFile));
        bw.write(jsonObject.toString());
        bw.close();

        // The callback rebuilds the day segments from the stored send state and selects Monday
        // again.
        HTTPSUpload httpsUpload = new HTTPSUpload(getContext());
        httpsUpload.sendPost(jsonFile, report, new Runnable() {
            @Override
            public void run() {
                reloadSegmentedController();
            }
        });
    }

    /**
     * Replaces all segments for the selected week and selects Monday, so the send segment's data
     * is read again.
     */
    private void reloadSegmentedController() {
        weekDayControl.removeAllSegments();
        weekDayControl.addSegments(new SQLAlreadySentCommunicator().getWeekData(getContext(), getSelectedWeekCalendar()));
        weekDayControl.setSelectedSegment(0);
    }

    /**
     * Produces names like "KW12_MusterM.json" from the week number and getShortName().
     */
    private String getFileName() {
        return "KW" + getSelectedWeek(getSelectedWeekCalendar()) + "_" + getShortName() + ".json";
    }

    private String getWeekDuration() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);

        Calendar calendar = getSelectedWeekCalendar();
        // From any day Monday to Saturday this moves back to Monday; from a Sunday (1) it adds one
        // day, reaching the following Monday.
        calendar.add(Calendar.DAY_OF_WEEK, Calendar.MONDAY - calendar.get(Calendar.DAY_OF_WEEK));

        String startDay = sdf.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_WEEK, 6);
        String endDay = sdf.format(calendar.getTime());
        return startDay + " - " + endDay;
    }

    /**
     * Returns the hours text of the first row for this weekday id, or "" when there is none;
     * unlike the other employee_weekday queries it does not filter by employee_id.
     */
    private String getShouldHoursForDay(int id) {
        String[] paramEmployeeWeekday = {"" + id};
        String[] columnsEmployeeWeekday = {"hours"};

        Cursor cursorEmployeeWeekday = db.query("employee_weekday", columnsEmployeeWeekday, "weekday_id=?", paramEmployeeWeekday, null, null, null, null);
        String hour = "";
        if(cursorEmployeeWeekday.moveToFirst()) {
            hour = cursorEmployeeWeekday.getString(0);
        }
        cursorEmployeeWeekday.close();
        return hour;
    }

    /**
     * Both arguments are "date HH:mm" texts; only the time parts count. Minutes borrow an hour
     * when needed: 08:45 to 12:15 gives 30 minutes and -1 hour, then +4 hours, so 3.5. An earlier
     * end hour wraps past midnight: 22:00 to 02:00 gives 2 + 24 - 22 = 4.0.
     */
    private double getTimeDifferenceFromStrings(String start, String end) {
        int diffHours;
        int diffMinutes;

        int splitStartHours;
        int splitStartMinutes;
        int splitEndHours;
        int splitEndMinutes;

        String[] splittedStartString = start.split(" ")[1].split(":");
        String[] splittedEndString = end.split(" ")[1].split(":");

        splitStartHours = Integer.valueOf(splittedStartString[0]);
        splitStartMinutes = Integer.valueOf(splittedStartString[1]);
        splitEndHours = Integer.valueOf(splittedEndString[0]);
        splitEndMinutes = Integer.valueOf(splittedEndString[1]);

        if(splitStartMinutes <= splitEndMinutes) {
            diffMinutes = splitEndMinutes - splitStartMinutes;
            diffHours = 0;
        } else {
            diffMinutes = splitEndMinutes + 60 - splitStartMinutes;
            diffHours = -1;
        }

        if(splitStartHours <= splitEndHours) {
            diffHours += splitEndHours - splitStartHours;
        } else {
            diffHours += splitEndHours + 24 - splitStartHours;
        }

        return diffHours + diffMinutes / 60.0;

    }

    /**
     * Same calculation as getTimeDifferenceFromStrings, but the arguments are bare "HH:mm" times.
     */
    private double getTimeDifferenceFromStringsOnlyHours(String start, String end) {
        int diffHours;
        int diffMinutes;

        int splitStartHours;
        int splitStartMinutes;
        int splitEndHours;
        int splitEndMinutes;

        String[] splittedStartString = start.split(":");
        String[] splittedEndString = end.split(":");

        splitStartHours = Integer.valueOf(splittedStartString[0]);
        splitStartMinutes = Integer.valueOf(splittedStartString[1]);
        splitEndHours = Integer.valueOf(splittedEndString[0]);
        splitEndMinutes = Integer.valueOf(splittedEndString[1]);

        if(splitStartMinutes <= splitEndMinutes) {
            diffMinutes = splitEndMinutes - splitStartMinutes;
            diffHours = 0;
        } else {
            diffMinutes = splitEndMinutes + 60 - splitStartMinutes;
            diffHours = -1;
        }

        if(splitStartHours <= splitEndHours) {
            diffHours += splitEndHours - splitStartHours;
        } else {
            diffHours += splitEndHours + 24 - splitStartHours;
        }

        return diffHours + diffMinutes / 60.0;

    }

    /**
     * Converts "HH:mm" to decimal hours, so "11:30" gives 11.5.
     */
    private double getHoursFromTimeString(String time) {
        String[] splittedString = time.split(":");

        int hours = Integer.valueOf(splittedString[0]);
        int minutes = Integer.valueOf(splittedString[1]);

        return hours + minutes / 60.0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, so records added or edited in NewEntryActivity show
        // up; the check only skips this when onCreateView has not built an adapter yet.
        if(calendarAdapter != null) {
            calendarAdapter = new CalendarAdapter(getSelectedWeekCalendar());
            calendarRecycler.setAdapter(calendarAdapter);
        }
        loadTotalHoursOfAllWeekdays();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connection opened by initializeDatabases is released with the fragment.
        if(myDbHelper != null) {
            myDbHelper.close();
        }
    }

    /**
     * Returns a fresh clone, shifted by selectedPosition - 1 weeks, so callers can move it freely:
     * position 0 is one week back, position 3 two weeks ahead.
     */
    public Calendar getSelectedWeekCalendar() {
        Calendar calendar = (Calendar) mainCalendar.clone();
        calendar.add(Calendar.WEEK_OF_YEAR, weekAdapter.selectedPosition - 1);
        return calendar;
    }

    public void updateFromTill() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);

        Calendar fromCalendar = getSelectedWeekCalendar();
        // Adding MONDAY - DAY_OF_WEEK moves the date to Monday, and adding 6 then gives Sunday.
        fromCalendar.add(Calendar.DAY_OF_WEEK, Calendar.MONDAY - fromCalendar.get(Calendar.DAY_OF_WEEK));
        fromTextView.setText(sdf.format(fromCalendar.getTime()) + " - ");

        fromCalendar.add(Calendar.DAY_OF_WEEK, 6);
        tillTextView.setText(sdf.format(fromCalendar.getTime()));

    }

    private void initializeDatabases() {
        // Runs the setup only while the helper or connection is missing; later calls reuse both.
        // Errors from creating or opening the database are only printed.
        if(myDbHelper == null || db == null) {
            myDbHelper = new DataHelper(getContext());
            try {
                myDbHelper.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                myDbHelper.openDataBase();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }
            db = myDbHelper.getmDb();
        }
    }

    /**
     * Net hours of an item: the same borrow and wrap rules as getTimeDifferenceFromStrings on
     * "HH:mm" start and end, minus breakTime. 08:00 to 12:00 with breakTime 0.5 gives 3.5.
     */
    private double getDuration(CalendarItem calendarItem) {
        int diffHours;
        int diffMinutes;

        int splitStartHours;
        int splitStartMinutes;
        int splitEndHours;
        int splitEndMinutes;

        String[] splittedStartString = calendarItem.start.split(":");
        String[] splittedEndString = calendarItem.end.split(":");

        splitStartHours = Integer.valueOf(splittedStartString[0]);
        splitStartMinutes = Integer.valueOf(splittedStartString[1]);
        splitEndHours = Integer.valueOf(splittedEndString[0]);
        splitEndMinutes = Integer.valueOf(splittedEndString[1]);


        if(splitStartMinutes <= splitEndMinutes) {
            diffMinutes = splitEndMinutes - splitStartMinutes;
            diffHours = 0;
        } else {
            diffMinutes = splitEndMinutes + 60 - splitStartMinutes;
            diffHours = -1;
        }

        if(splitStartHours <= splitEndHours) {
            diffHours += splitEndHours - splitStartHours;
        } else {
            diffHours += splitEndHours + 24 - splitStartHours;
        }

        return diffHours + diffMinutes / 60.0 - calendarItem.breakTime;
    }

    //Inner Classes

    public class WeekRecyclerAdapter extends RecyclerView.Adapter<WeekRecyclerAdapter.WeekCellHolder> {
        /**
         * Labels of the four selectable weeks; selectedPosition is the chosen index read by
         * getSelectedWeekCalendar, firstSelected the initial one shown in the highlight colour,
         * and selectedButton the button whose selection is cleared on the next click.
         */
        String[] weeks;
        int selectedPosition;
        int firstSelected;
        Button selectedButton;

        public WeekRecyclerAdapter(String[] weeks, int selectedPosition) {
            this.weeks = weeks;
            this.selectedPosition = selectedPosition;
            this.firstSelected = selectedPosition;
        }

        @NonNull
        @Override
        public WeekCellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.cell_week, parent, false);
            return new WeekCellHolder(view);
        }

        /**
         * Binding marks the button at selectedPosition and remembers it, so a click can clear the
         * previous button.
         */
        @Override
        public void onBindViewHolder(@NonNull WeekCellHolder holder, int position) {
            holder.cellButton.setText(weeks[position]);
            if(position == firstSelected) {
                holder.cellButton.setTextColor(getResources().getColor(R.color.colorNagl));
            }
            if(position == selectedPosition) {
                holder.cellButton.setSelected(true);
                selectedButton = holder.cellButton;
            } else {
                holder.cellButton.setSelected(false);
            }

            holder.cellButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.cellButton.setSelected(true);
                    selectedButton.setSelected(false);
                    selectedButton = holder.cellButton;

                    // selectedPosition must be updated first, because every call below goes
                    // through getSelectedWeekCalendar.
                    selectedPosition = holder.getAdapterPosition();

                    // Segments are rebuilt before the new adapter is set, because its getItemCount
                    // reads the last selected segment, now Monday.
                    weekDayControl.removeAllSegments();
                    weekDayControl.addSegments(new SQLAlreadySentCommunicator().getWeekData(getContext(), getSelectedWeekCalendar()));
                    weekDayControl.setSelectedSegment(0);

                    calendarAdapter = new CalendarAdapter(getSelectedWeekCalendar());
                    calendarRecycler.setAdapter(calendarAdapter);
                    updateFromTill();
                    loadTotalHoursOfAllWeekdays();
                }
            });
        }

        @Override
        public int getItemCount() {
            return weeks.length;
        }

        public class WeekCellHolder extends RecyclerView.ViewHolder{
            Button cellButton;

            public WeekCellHolder(@NonNull View itemView) {
                super(itemView);
                this.cellButton = itemView.findViewById(R.id.button_week_cell);
            }
        }
    }

    /**
     * Holds all six days in one list: for each day a header item followed by its sorted records.
     * Only the selected day's slice is shown, from its header up to the next header, or to the end
     * of the list for Saturday.
     */
    public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CalendarHolder> {
        private List<CalendarItem> calendarItemList = new ArrayList<>();
        /**
         * Index of each day's header in calendarItemList, with 0 for Monday and 5 for Saturday.
         */
        public Integer[] headerPositions = new Integer[6];

        public CalendarAdapter(Calendar calendar) {
            // Moves the passed calendar itself to Monday, so callers pass clones; from a Sunday it
            // moves forward to the next day.
            calendar.add(Calendar.DAY_OF_WEEK, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY));

            initializeDatabases();

            for (int i = 0; i < 6 ; i++) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
                String date = sdf.format(calendar.getTime());

                String what = "start LIKE ?";
                String[] param = {"%" + date + "%"};
                String[] columnsTimeRecord = {"id", "start", "end", "customer_id", "recordType_id"};

                Cursor timeRecordCursor = db.query("timeRecord", columnsTimeRecord, what, param, null, null, null);

                sdf = new SimpleDateFormat("EE, dd.MM.yyyy", Locale.GERMAN);
                CalendarItem header = new CalendarItem(sdf.format(calendar.getTime()));
                // The header's index is stored before its records are added, so it always comes
                // first in its day's slice.
                headerPositions[i] = calendarItemList.size();
                calendarItemList.add(header);

                String[] paramEmployeeWeekday = {"" + (i + 1), "1"};
                String[] columnsEmployeeWeekday = {"hours"};
                Cursor cursorEmployeeWeekday = db.query("employee_weekday", columnsEmployeeWeekday, "weekday_id=? AND employee_id=?", paramEmployeeWeekday, null, null, null);

                // employee_weekday must hold a row for this weekday and employee id 1, because
                // getDouble reads the first row without checking that the cursor found one.
                cursorEmployeeWeekday.moveToFirst();
                header.shouldHours = cursorEmployeeWeekday.getDouble(0);
                cursorEmployeeWeekday.close();

                List<CalendarItem> tempItems = new ArrayList<>();

                while(timeRecordCursor.moveToNext()) {
                    CalendarItem temp = new CalendarItem(timeRecordCursor, i + 1, db);
                    temp.headerItem = header;
                    tempItems.add(temp);
                }


                // Every Normal record of the day receives every pause of that day through
                // addBreak, before the durations are summed.
                for (CalendarItem calendarItem : tempItems) {
                    if(calendarItem.recordType == 1) {
                        for (CalendarItem calendarItem2 : tempItems) {
                            if(calendarItem2.recordType == 4) {
                                calendarItem.addBreak(calendarItem2);
                            }
                        }
                    }
                }


                // The day total adds getDuration, which subtracts each item's breakTime, over all
                // records except pauses.
                double recordsHours = 0.0;
                for (CalendarItem calendarItem : tempItems) {
                    if(calendarItem.recordType != 4) {
                        recordsHours += getDuration(calendarItem);
                    }
                }

                // Sorting happens after the header index was stored, so it only reorders the
                // records within the day.
                Collections.sort(tempItems, new CalendarItemComparator());

                calendarItemList.addAll(tempItems);

                timeRecordCursor.close();

                header.weekday = i;
                header.hours = recordsHours + "";

                calendar.add(Calendar.DAY_OF_WEEK, 1);
            }
        }

        /**
         * View type 0 inflates the header layout and every other type the record layout, both held
         * by CalendarHolder.
         */
        @NonNull
        @Override
        public CalendarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == 0) {
                View itemView = getLayoutInflater().inflate(R.layout.cell_calendar_header, parent, false);
                return new CalendarHolder(itemView);
            }
            View itemView = getLayoutInflater().inflate(R.layout.cell_calendar_item, parent, false);
            return new CalendarHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull CalendarHolder holder, int position) {
            if(getItemViewType(position) == 0) {
                // The header row always shows the header of the selected segment, with its summed
                // hours against the target.
                CalendarItem calendarItem = calendarItemList.get(headerPositions[weekDayControl.getLastSelectedAbsolutePosition()]);
                holder.headerDate.setText(calendarItem.date);
                // Hours below the weekday target are shown in red through an HTML font tag.
                if((Double.valueOf(calendarItem.hours) >= calendarItem.shouldHours)) {
                    holder.hours.setText( calendarItem.hours + "/" + calendarItem.shouldHours);
                } else {
                    holder.hours.setText(Html.fromHtml("<font color=#FF0000>" + calendarItem.hours + "</font>" + "/" + calendarItem.shouldHours));
                }
            } else {
                // Converts the position in the visible slice to the list index: with Tuesday's
                // header at index 3, position 1 maps to index 4.
                int selectedPosition = headerPositions[weekDayControl.getLastSelectedAbsolutePosition()] + position;
                CalendarItem calendarItem = calendarItemList.get(selectedPosition);
                holder.hours.setText("" + getDuration(calendarItem));

                holder.itemStart.setText("Start: " + calendarItem.start);
                holder.itemEnd.setText("Ende: " + calendarItem.end);
                // Adds breakTime back to the net duration, so this line shows the full span while
                // the hours field shows net hours.
                holder.itemDuration.setText("Zeitspanne: " + (getDuration(calendarItem) + calendarItem.breakTime));
                holder.itemBreaks.setText("Pausen: " + calendarItem.breakTime);

                // Every branch sets padding and visibility on all fields, because holders are
                // reused between record types.
                switch(calendarItem.recordType) {
                    case 1: // Normal
                        holder.itemType.setText("N");
                        holder.itemCustomer.setText(calendarItem.customer);
                        holder.itemCustomer.setPadding(0, 0, 0, 0);

                        holder.itemStart.setVisibility(View.VISIBLE);
                        holder.itemEnd.setVisibility(View.VISIBLE);
                        holder.itemDuration.setVisibility(View.VISIBLE);
                        holder.itemBreaks.setVisibility(View.VISIBLE);
                        break;
                    case 2: // Urlaub
                        holder.itemType.setText("U");
                        holder.itemCustomer.setText("Urlaub");
                        holder.itemCustomer.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0, 0);
                        holder.itemStart.setVisibility(View.GONE);
                        holder.itemEnd.setVisibility(View.GONE);
                        holder.itemDuration.setVisibility(View.GONE);
                        holder.itemBreaks.setVisibility(View.GONE);
                        break;
                    case 3: // Krankenstand
                        holder.itemType.setText("K");
                        holder.itemCustomer.setText("Krankenstand");
                        holder.itemCustomer.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0, 0);
                        holder.itemStart.setVisibility(View.GONE);
                        holder.itemEnd.setVisibility(View.GONE);
                        holder.itemDuration.setVisibility(View.GONE);
                        holder.itemBreaks.setVisibility(View.GONE);
                        break;
                    case 4: // Pause
                        holder.itemType.setText("P");
                        holder.itemCustomer.setText("Pause");
                        holder.itemCustomer.setPadding(0, 0, 0, 0);
                        holder.itemStart.setVisibility(View.VISIBLE);
                        holder.itemEnd.setVisibility(View.VISIBLE);
                        holder.itemDuration.setVisibility(View.GONE);
                        holder.itemBreaks.setVisibility(View.GONE);
                        break;
                    case 5: // Feiertag
                        holder.itemType.setText("F");
                        holder.itemCustomer.setText("Feiertag");
                        holder.itemCustomer.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0, 0);
                        holder.itemStart.setVisibility(View.GONE);
                        holder.itemEnd.setVisibility(View.GONE);
                        holder.itemDuration.setVisibility(View.GONE);
                        holder.itemBreaks.setVisibility(View.GONE);
                        break;
                }

                // Tapping a record opens NewEntryActivity in editing mode for that record's id.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent newEntryIntent = new Intent(getActivity(), NewEntryActivity.class);
                        newEntryIntent.putExtra("IS_EDITING_MODE", true);
                        newEntryIntent.putExtra("EDITING_ID", calendarItem.id);
                        startActivity(newEntryIntent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count is the distance to the next header: with Monday's header at 0 and
            // Tuesday's at 3, Monday shows 3 rows (header and two records). Segment 6 lies past
            // the last header and shows none.
            int lastSelectedPosition = weekDayControl.getLastSelectedAbsolutePosition();
            if(lastSelectedPosition < headerPositions.length - 1) {
                return headerPositions[lastSelectedPosition + 1] - headerPositions[lastSelectedPosition];
            }
            if(lastSelectedPosition == headerPositions.length - 1) {
                return calendarItemList.size() - headerPositions[lastSelectedPosition];
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first row of a slice is a header, matching the slice layout built in the
            // constructor.
            return position == 0 ? 0 : 1;
        }

        /**
         * Removes a record given its position in the visible slice, deletes its timeRecord row,
         * then recomputes the day total and the week total.
         */
        public void removeItem(int position) {
            initializeDatabases();

            int calendarPosition = position + headerPositions[weekDayControl.getLastSelectedAbsolutePosition()];

            CalendarItem calendarItem = calendarItemList.remove(calendarPosition);

            db.delete("timeRecord", "id=?", new String[]{"" + calendarItem.id});

            CalendarItem headerItem = calendarItem.headerItem;

            // Every later day's header moves up one index because the list got shorter.
            for (int i = headerItem.weekday + 1; i < 6; i++) {
                if(headerPositions[i] != null) {
                    headerPositions[i]--;
                }
            }

            double duration = 0.0;

            // The day's records run from just after its header to the next header, or to the list
            // end for Saturday (weekday 5).
            int start = headerPositions[headerItem.weekday] + 1;
            int end = headerItem.weekday == 5 ? calendarItemList.size() : headerPositions[headerItem.weekday + 1];

            for (int i = start; i < end; i++) {
                CalendarItem temp = calendarItemList.get(i);
                // When the deleted record was a pause, it is detached from the day's Normal
                // records before their durations are summed again.
                if(temp.recordType == 1 && calendarItem.recordType == 4) {
                    temp.removeBreak(calendarItem);
                }
                if(temp.recordType != 4) {
                    duration += getDuration(temp);
                }
            }

            headerItem.hours = duration + "";
            loadTotalHoursOfAllWeekdays();
            this.notifyDataSetChanged();
        }

        /**
         * One holder serves both layouts; header rows use only headerDate and hours, record rows
         * use the other fields as well.
         */
        public class CalendarHolder extends RecyclerView.ViewHolder{
            TextView headerDate;
            TextView hours;
            TextView itemType;
            TextView itemCustomer;
            TextView itemStart;
            TextView itemEnd;
            TextView itemDuration;
            TextView itemBreaks;
            View container;

            public CalendarHolder(@NonNull View itemView) {
                super(itemView);

                this.headerDate = itemView.findViewById(R.id.calendar_cell_date);
                this.hours = itemView.findViewById(R.id.calendar_cell_total_hours);
                this.itemType = itemView.findViewById(R.id.calendar_type_text_view);
                this.itemCustomer = itemView.findViewById(R.id.calendar_customer_text_view);
                this.itemStart = itemView.findViewById(R.id.calendar_cell_start);
                this.itemEnd = itemView.findViewById(R.id.calendar_cell_end);
                this.itemDuration = itemView.findViewById(R.id.calendar_cell_duration);
                this.itemBreaks = itemView.findViewById(R.id.calendar_cell_breaks);
                this.container = itemView.findViewById(R.id.cell_calendar_item_container);

            }
        }
    }

    /**
     * Draws a coloured background and a delete icon behind a row swiped to the left; onSwiped is
     * supplied by the subclass in onCreateView.
     */
    public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

        Drawable icon;
        ColorDrawable background;

        public SwipeToDeleteCallback(Context context) {
            // No drag directions and only the left swipe direction are enabled.
            super(0, ItemTouchHelper.LEFT);
            background = new ColorDrawable(getResources().getColor(R.color.colorNagl));
            icon = ContextCompat.getDrawable(context, R.drawable.delete);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            View itemView = viewHolder.itemView;

            // A row whose position is no longer valid is not drawn.
            if(viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            // Header rows get neither the background nor the super call, so they do not move while
            // swiped.
            if(calendarAdapter.getItemViewType(viewHolder.getAdapterPosition()) == 1) {
                int itemHeight = itemView.getHeight();

                // dX is negative on a left swipe, so the background reaches from the right edge to
                // the swiped distance.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                int intrinsicHeight = icon.getIntrinsicHeight();
                // Centres the icon vertically and uses the same gap from the right edge: with a
                // row 120 high and an icon 48 high, the gap is 36 on both sides.
                int top = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int right = itemView.getRight() - (itemHeight - intrinsicHeight) / 2;
                int left = itemView.getRight() - (itemHeight - intrinsicHeight) / 2 - icon.getIntrinsicWidth();
                int bottom = top + icon.getIntrinsicHeight();

                icon.setBounds(left, top, right, bottom);
                icon.draw(c);
                // Called after the background and icon are drawn, so the row itself moves with the
                // swipe.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }
    }
}
