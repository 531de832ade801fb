package lanrorio.elektronagl.at.elektronagl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Diese Klasse prueft, ob die Arbeitsstunden bereits gesendet wurden
 */


public class SQLAlreadySentCommunicator {

    //Variablen deklarieren
    private String sharedPrefsKey = "ELEKTRO NAGL FILE";

    public String[] getWeekData(Context context, Calendar c){
        // Slots 0 to 5 hold weekday labels; slot 6 holds the send state of the week.
        String[] result = new String[7];
        result[0] = "Mo";
        result[1] = "Di";
        result[2] = "Mi";
        result[3] = "Do";
        result[4] = "Fr";
        result[5] = "Sa";
        if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){         //Am Sonntag wird die naechste Woche verwendet
            // This changes the Calendar that was passed in, so the caller sees the moved week.
            c.add(Calendar.WEEK_OF_YEAR, 1);
        }
        String key = "" + c.get(Calendar.WEEK_OF_YEAR) + "/" + c.getWeekYear(); //Jahr, zu dem die Woche gehoert

        SharedPreferences prefs = context.getSharedPreferences(    //gespeicherte Voreinstellungen mit dem Sendestatus je Woche
                sharedPrefsKey, Context.MODE_PRIVATE);

        boolean sent = prefs.getBoolean(key, false); //ob die Woche bereits gesendet wurde, Standardwert false

        result[6] = sent ? "\u2714" : "Senden";
        return result;
    }

    public void setWeekFileSentTrue(Context context, Calendar c){ //markiert die Woche als gesendet
        // The key must be built exactly as in getWeekData, or the sent mark is never found.
        String key = "" + c.get(Calendar.WEEK_OF_YEAR) + "/" + c.getWeekYear(); //Jahr, zu dem die Woche gehoert

        SharedPreferences prefs = context.getSharedPreferences(
                sharedPrefsKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, true); //erzeugt key-value paare
        // apply writes to disk in the background, and the new value is readable at once.
        editor.apply();
    }
}
