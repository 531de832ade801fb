/*
 * Checks two CalendarItem rules without Android: break time counts only the part of each break
 * that overlaps the record, and CalendarItemComparator sorts records by start and puts items
 * without a headerItem last.
 */
package lanrorio.elektronagl.at.elektronagl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CalendarItemTest {

    /**
     * Every item gets the same date, so only start and end differ between them.
     */
    private static CalendarItem item(String start, String end) {
        CalendarItem item = new CalendarItem("01.12.2026");
        item.start = start;
        item.end = end;
        return item;
    }

    @Test
    public void breakCountsOnlyWhereItOverlapsTheRecord() {
        CalendarItem work = item("08:00", "12:00");

        work.addBreak(item("11:30", "12:30"));
        work.addBreak(item("07:30", "08:15"));
        work.addBreak(item("13:00", "13:30"));
        // 0.75 is 11:30–12:00 (0.5) plus 08:00–08:15 (0.25); the 13:00 break lies outside the
        // record and adds nothing.
        assertEquals(0.75, work.breakTime, 1e-9);

        // Removing a new item with the same times takes its 0.5 hour back off, which leaves the
        // morning overlap of 0.25.
        work.removeBreak(item("11:30", "12:30"));
        assertEquals(0.25, work.breakTime, 1e-9);
    }

    @Test
    public void recordsSortByStartAndItemsWithoutHeaderGoLast() {
        CalendarItem header = item("00:00", "00:00");
        CalendarItem ten = item("10:00", "11:00");
        CalendarItem eight = item("08:00", "09:00");
        ten.headerItem = header;
        eight.headerItem = header;

        List<CalendarItem> items = new ArrayList<>(Arrays.asList(ten, header, eight));
        Collections.sort(items, new CalendarItemComparator());

        // The header has no headerItem, so it sorts after both records even though it starts at
        // 00:00.
        assertEquals(Arrays.asList(eight, ten, header), items);
    }
}
