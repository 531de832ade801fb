/*
 * Holds one day's work entry as start and end clock times, a customer name, a record type and a
 * break total in hours. The cursor constructor reads a database row and uses the passed database
 * to look up the customer name and, for most record types, the end time. The date constructor
 * creates an empty entry. addBreak and removeBreak add or subtract the overlap with another entry,
 * both turning "H:M" strings into fractional hours.
 */
package lanrorio.elektronagl.at.elektronagl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Diese Klasse stellt einen Datensatz einer taeglichen Arbeitsleistung dar
 */

public class CalendarItem {
    /**
     * Stays -1 when the item is built from a date rather than a database row.
     */
    int id = -1;
    String customer = "";
    String start = "";
    String end = "";
    double breakTime = 0;


    String date = "";
    String hours = "";
    int weekday = 0;
    double shouldHours = 0;

    /**
     * CalendarItemComparator sorts items whose headerItem is null after all others.
     */
    CalendarItem headerItem;

    /**
     * Types 1 and 4 keep the stored end time; any other value makes the cursor constructor compute
     * the end.
     */
    int recordType = 0;


    //Konstruktoren der Klasse

    public CalendarItem(Cursor cour, int weekday, SQLiteDatabase db){ //Constructor, wenn Datensatz aus der Datenbank geladen wird
        id = cour.getInt(0);

        // Cursor column 3 holds the customer id; without a matching row, customer stays empty.
        Cursor cursor = db.query("customer",
                new String[]{"name"},
                "id=?",
                new String[]{""+ cour.getInt(3)},
                null, null, null);
        if(cursor.moveToFirst())
            customer = cursor.getString(0);
        cursor.close();

        recordType = cour.getInt(4);


        // Columns 1 and 2 hold a date and a time separated by a space, and only the time part is
        // kept.
        start = cour.getString(1).split(" ")[1];

        //Bei Typ 1 und 4 wird das gespeicherte Ende verwendet, sonst wird es aus den Sollstunden des Wochentags berechnet
        if(recordType == 1 || recordType == 4){

            end = cour.getString(2).split(" ")[1];
        }
        else {
            double houres = 0;
            cursor  = db.query("employee_weekday",
                    new String[]{"hours"},
                    "weekday_id=?",
                    new String[]{"" + weekday},
                    null, null, null,null);
            if(cursor.moveToFirst()){
                houres = cursor.getDouble(0);
            }

            // Example: 7.5 hours and start 7:45 give 30 extra minutes; 45 + 30 reaches 60, so the
            // hour carries and end becomes 15:15. Minutes are not zero-padded, so 8:00 plus 8
            // hours gives "16:0".
            int minutesInt = (int) ((houres%1) * 60);
            int houresInt = (int) (houres);

            int startMin = Integer.valueOf(start.split(":")[1]);
            int startHour = Integer.valueOf(start.split(":")[0]);

            if(startMin + minutesInt >= 60)
                end = "" + (startHour + houresInt + 1) + ":" + ((startMin + minutesInt)%60);
            else
                end = "" + (startHour + houresInt) + ":" + (startMin + minutesInt);

            cursor.close();
        }
    }

    public CalendarItem(String date){ //Constructor, wenn Datensatz erstellt wird
        this.date = date;
    }

    //Addiert die Ueberschneidung mit dem anderen Eintrag zur Pausenzeit
    public void addBreak(CalendarItem calItem){
        double otherStart = getHoursFromString(calItem.start);
        double thisStart = getHoursFromString(start);
        double otherEnd = getHoursFromString(calItem.end);
        double thisEnd = getHoursFromString(end);

        // Disjoint intervals add nothing, and touching ones add zero. Example: this entry is
        // 8:00-12:00 and the other is 10:00-13:00, so the overlap is clipped to 10-12 and 2 hours
        // are added.
        if(otherStart > thisEnd || otherEnd < thisStart) return;

        if(otherStart - thisStart > 0) thisStart = otherStart;
        if(otherEnd - thisEnd <= 0) thisEnd = otherEnd;
        breakTime += (thisEnd - thisStart);
    }

    //Zieht die Ueberschneidung mit dem anderen Eintrag von der Pausenzeit ab
    public void removeBreak(CalendarItem calItem){
        double otherStart = getHoursFromString(calItem.start);
        double thisStart = getHoursFromString(start);
        double otherEnd = getHoursFromString(calItem.end);
        double thisEnd = getHoursFromString(end);

        if(otherStart > thisEnd || otherEnd < thisStart) return;

        if(otherStart - thisStart > 0) thisStart = otherStart;
        if(otherEnd - thisEnd <= 0) thisEnd = otherEnd;
        // Subtracts exactly what addBreak adds for the same pair, so calling both restores the
        // break.
        breakTime -= (thisEnd - thisStart);
    }

    /**
     * Expects "H:M" with numeric parts; "7:30" gives 7.5.
     */
    private double getHoursFromString(String time){
        String[] parts = time.split(":");

        return  Double.valueOf(parts[0]) + Double.valueOf(parts[1])/60;
    }
}
