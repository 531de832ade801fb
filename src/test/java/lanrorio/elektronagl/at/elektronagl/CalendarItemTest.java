package lanrorio.elektronagl.at.elektronagl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalendarItemTest {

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
        assertEquals(0.75, work.breakTime, 1e-9);

        work.removeBreak(item("11:30", "12:30"));
        assertEquals(0.25, work.breakTime, 1e-9);
    }
}
