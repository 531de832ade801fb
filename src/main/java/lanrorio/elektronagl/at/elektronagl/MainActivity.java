/*
 * Starts the app. It first deletes time records more than 30 days away from today, shows the
 * overview, then checks the master data in the employee and employee_weekday tables. If that data
 * is incomplete, it opens the user tab with a hint dialog. Two connections are used: one kept in
 * fields by initializeDatabases for the cleanup and closed in onDestroy, and a local one used only
 * for the checks and closed at the end of onCreate. The bottom navigation listener swaps the
 * fragment in the container.
 */
package lanrorio.elektronagl.at.elektronagl;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Diese Klasse ist das am Beginn zu startende Programm und sie ist mit dem BottomNavigationView ausgestattet
 */

public class MainActivity extends AppCompatActivity {

    /**
     * Replaces the shown fragment with a new instance for the tapped tab; ids other than the two
     * tabs fall back to an empty Fragment. Returning true marks the item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Fragment selectedFragment = new Fragment();
            switch (item.getItemId()) {                     //Waehlen des angeklickten Items
                case R.id.navigation_overview:
                    selectedFragment = new OverviewFragment();
                    break;
                case R.id.navigation_user:
                    selectedFragment = new UserFragment();
                    break;
            }
            getSupportFragmentManager().beginTransaction().     //ersetzt das angezeigte Fragment
                    replace(R.id.container, selectedFragment).
                    commit();
            return true;
        }
    };

    private SQLiteDatabase db;
    private DataHelper myDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);   //Verbindet die Mainclass mit der XML-Datei

        // Runs before the local helper is created, so the cleanup uses the field connection from
        // initializeDatabases.
        deleteOldValuesFromDatabase();



        // Shown at once; the setSelectedItemId call below fires the listener and replaces this
        // fragment again.
        Fragment selectedFragment = new OverviewFragment();  //Startfenster
        getSupportFragmentManager().beginTransaction().
                replace(R.id.container, selectedFragment).
                commit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Ab Version M: helle Statusleiste mit dunklen Symbolen
            getWindow().getDecorView().setSystemUiVisibility
                    (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.white));
        }

        DataHelper dataHelper = new DataHelper(this); //Create DataHelper
        try {
            dataHelper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            dataHelper.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This local variable hides the db field, and this connection is only used for the two
        // checks below.
        SQLiteDatabase db = dataHelper.getmDb();


        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Both tables must be filled to stay on the overview; otherwise the user tab opens and the
        // dialog asks for the data, with its button only closing it.
        if(isEmployeeNameDatabaseFilled(db) && isHoursDatabaseFilled(db)) { //wenn Stammdaten vorhanden
            navView.setSelectedItemId(R.id.navigation_overview);            //Ueberblick
        } else {
            navView.setSelectedItemId(R.id.navigation_user);                //sonst User
            new AlertDialog.Builder(this)
                    .setTitle("Bitte pflege deine Stammdaten!")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create().show();
        }
        dataHelper.close(); //die zweite Verbindung wird nur fuer die Pruefungen gebraucht
    }

    @Override
    protected void onDestroy() { //schliesst die Verbindung von initializeDatabases
        super.onDestroy();
        if(myDbHelper != null) myDbHelper.close();
    }

    /**
     * Only the first employee row counts; no row, or a null or empty first or last name, gives
     * false.
     */
    private boolean isEmployeeNameDatabaseFilled (SQLiteDatabase db){   //prueft, ob Vor- und Nachname des Mitarbeiters vorhanden sind

        String firstName = null, lastName = null;

        Cursor cursor = db.query("employee",
                new String[]{"firstname", "lastname"},
                null, null, null, null, null, null);
        if(cursor.moveToFirst()){
            firstName = cursor.getString(0);
            lastName = cursor.getString(1);
            if(firstName == null || lastName == null  || firstName.equals("") || lastName.equals("")){
                cursor.close();
                return false;
            }
        }
        else{
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    private boolean isHoursDatabaseFilled (SQLiteDatabase db){     //prueft, ob in der Tabelle employee_weekday fuer alle 7 Tage Stunden eingetragen sind
        double hours;
        int weekdayId;

        Cursor cursor = db.query("employee_weekday",
                new String[]{"hours", "weekday_id"},
                null, null, null, null, null, null);
        // Reads at most seven rows in table order, and fewer than seven rows gives false. Hours
        // are rounded after adding 0.1, so values below 0.4 count as empty: 0.3 gives 0 and fails,
        // 0.5 gives 1 and passes. Rows with weekday_id above 5 may be empty.
        for(int i = 0; i < 7; ++i){
            if(cursor.moveToNext()) {
                hours = cursor.getDouble(0);
                weekdayId = cursor.getInt(1);
                long rounedHours = Math.round(hours + 0.1);
                if(rounedHours == 0 && weekdayId <= 5) {
                                                    //Wenn an einem Wochentag bis 5 keine Stunden eingetragen sind
                    cursor.close();
                    return false;
                }
            }
            else{
                cursor.close();
                return false;
            }

        }

        cursor.close();
        return true;
    }

    private void deleteOldValuesFromDatabase(){

        initializeDatabases();

        String[] fileColumns = {"id", "start"};

        Cursor cursor = db.query("timeRecord",
                fileColumns,
                null, null, null, null, null, null);
        // start must look like "day.month.year time"; the year is the part of the third dot
        // segment before the space.
        while(cursor.moveToNext()){
            int id = cursor.getInt(0);
            String start = cursor.getString(1);
            String[] startParts = start.split("\\.");
            int dayOfMonth = Integer.valueOf(startParts[0]);
            int month = Integer.valueOf(startParts[1]);
            int year = Integer.valueOf(startParts[2].split(" ")[0]);

            Calendar recordDate = Calendar.getInstance(); //gibt gerade Zeit, Datum zurueck
            Calendar now = Calendar.getInstance();
            // Set to 0:00 of the day before the record date; seconds and milliseconds keep the
            // current values from getInstance.
            recordDate.set(year, month-1, dayOfMonth-1, 0, 0);

            long difference = recordDate.getTimeInMillis()-now.getTimeInMillis(); //berechen Millisekunden
            // toDays truncates toward zero. Example: now is 10 February at noon and the record is
            // dated 11 January. The compared date is 10 January 0:00, 31.5 days back, which
            // truncates to -31. Its absolute value exceeds 30, so the row is deleted.
            double dayDifference = TimeUnit.MILLISECONDS.toDays(difference); //wandelt die Millisekunden in Tage um

            // Uses the absolute value, so records more than 30 days in the future are deleted too.
            if( Math.abs(dayDifference) > 30){
                db.delete("timeRecord", "id=?", new String[]{""+ id});
            }
        }
        cursor.close();
    }

    private void initializeDatabases(){ //wenn myDbHelper oder db fehlt, wird die DB neu geoeffnet
        // Opens the connection only once, and later calls reuse myDbHelper and db. createDataBase
        // copies the asset database only when no database file exists yet, then openDataBase opens
        // it read-write.
        if(myDbHelper == null || db == null){
            myDbHelper = new DataHelper(this);
            try {
                myDbHelper.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                myDbHelper.openDataBase();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            db = myDbHelper.getmDb();
        }
    }

}
