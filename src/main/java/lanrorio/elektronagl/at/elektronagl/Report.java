package lanrorio.elektronagl.at.elektronagl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Diese Klasse enthaelt die Daten eines Berichts des Mitarbeiters
 */

public class Report {

    //Variablen deklarieren

    String name;
    String fileName;
    String duration;
    String year;
    String calendarWeek;

    //Methode, die aus den Berichtsdaten einen MD5-Hash als Hex-String erzeugt

    public String toHash() {
        String txt = fileName + duration + calendarWeek + year + name;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the auth value is an empty string.
            return "";
        }

        byte[] txtBytes = txt.getBytes();
        byte[] digested = md.digest(txtBytes);
        StringBuilder sb = new StringBuilder();
        for (byte aDigested : digested) {
            // OR with 0x100 forces three hex digits and substring keeps the last two, e.g. byte
            // 0x0a gives 10a and then 0a.
            sb.append(Integer.toHexString(0xff & aDigested | 0x100).substring(1, 3));
        }
        return sb.toString();
    }
}
