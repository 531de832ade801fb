package lanrorio.elektronagl.at.elektronagl;

import java.util.Comparator;

/**
 * Diese Klasse ordnet CalendarItem Variablen nach ihren Startzeiten
 */

public class CalendarItemComparator implements Comparator<CalendarItem> {

    //Eintraege ohne headerItem kommen ans Ende, sonst wird nach der Startzeit verglichen
    @Override
    public int compare(CalendarItem a, CalendarItem b) {
        if(a == b) return 0;
        // Entries without headerItem sort after all others and count as equal among themselves.
        if(a.headerItem == null) return b.headerItem == null ? 0 : 1;
        if(b.headerItem == null) return -1;

        String[] partsA = a.start.split(":");
        // H:mm becomes H*100+mm, e.g. 9:05 gives 905, so the order follows the time of day.
        int valueA = (Integer.valueOf(partsA[0])*100 +
                Integer.valueOf(partsA[1]));

        String[] partsB = b.start.split(":");
        int valueB = (Integer.valueOf(partsB[0])*100 +
                Integer.valueOf(partsB[1]));

        return Integer.compare(valueA, valueB);

    }
}
