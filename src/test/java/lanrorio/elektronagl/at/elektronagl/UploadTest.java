/*
 * Checks sending a week's report from the overview's send segment to a MockWebServer. It checks
 * the request path, the JSON report and its auth field, the saved report file, the sent mark and
 * the re-send confirmation. It also checks the messages for an error answer and for an unreachable
 * server. Setup seeds a Monday work record with a break and a Tuesday absence, starts the server
 * and points upload.url at it before MainActivity is built. Uploads answer asynchronously, so
 * answer() polls for the next alert dialog while idling the main looper.
 */
package lanrorio.elektronagl.at.elektronagl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rAT")
public class UploadTest {

    /**
     * A new server per test; stopServer clears the property and shuts the server down so no later
     * test reaches it.
     */
    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;
    private ViewGroup segments;

    @Before
    public void weekWithRecords() throws Exception {
        SQLiteDatabase db = TestData.masterData();
        String monday = TestData.date(TestData.monday(0));
        TestData.record(db, monday + " 07:00", monday + " 15:00", 1, "Huber", "A1");
        TestData.record(db, monday + " 09:00", monday + " 09:15", 4, null, null);
        TestData.record(db, TestData.date(TestData.monday(1)) + " 05:00", null, 2, null, null);
        server.start();
        // Set before MainActivity exists; the request assertions below expect the upload to arrive
        // at this server.
        System.setProperty("upload.url", server.url("/").toString());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        segments = activity.findViewById(R.id.segmented_weekday_control);
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("upload.url");
        server.shutdown();
    }

    /** Taps the send segment and waits for the answer's dialog. */
    private String send() throws Exception {
        // The dialog already showing, so answer() can tell when a new one appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Segment 6 is the send segment that follows Monday to Saturday.
        segments.getChildAt(6).performClick();
        return answer(before);
    }

    private static String answer(AlertDialog before) throws Exception {
        // Waits up to 500 × 10 ms, about five seconds, idling the looper each time so work the
        // upload posts to the main thread runs; after that it reads whichever dialog is latest.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Builds the answer JSON with Status and Message fields, for example
     * {"Status":"OK","Message":"gespeichert"}.
     */
    private static String serverAnswer(String status, String message) {
        return "{\"Status\":\"" + status + "\",\"Message\":\"" + message + "\"}";
    }

    @Test
    public void sendUploadsTheWeekAndMarksItSent() throws Exception {
        server.enqueue(new MockResponse().setBody(serverAnswer("OK", "gespeichert")));
        // A second answer for the re-upload that is confirmed later in this test.
        server.enqueue(new MockResponse().setBody(serverAnswer("OK", "gespeichert")));

        assertEquals("Der Bericht wurde hochgeladen.", send());

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/timemanagement/upload.php", request.getPath());
        String body = request.getBody().readUtf8();
        // The body is multipart, so the report JSON is cut out from its first {" to its last }.
        JSONObject json = new JSONObject(body.substring(body.indexOf("{\""), body.lastIndexOf('}') + 1));
        Report report = new Report();
        report.fileName = json.getString("fileName");
        report.duration = json.getString("duration");
        report.calendarWeek = json.getString("calendarWeek");
        report.year = json.getString("year");
        report.name = json.getString("name");
        // The auth part's value follows the blank line after its headers and must equal
        // Report.toHash over the parsed fields.
        Matcher auth = Pattern.compile("name=\"auth\"[\\s\\S]*?\\r\\n\\r\\n(\\w+)").matcher(body);
        assertTrue(auth.find());
        assertEquals(report.toHash(), auth.group(1));
        String week = "" + TestData.monday(0).get(java.util.Calendar.WEEK_OF_YEAR);
        // The file name is KW, the week number, the last name and the first initial.
        assertEquals("KW" + week + "_MusterM.json", report.fileName);
        assertEquals(week, report.calendarWeek);
        assertEquals("Muster Max", report.name);
        assertEquals(TestData.date(TestData.monday(0)) + " - " + TestData.date(TestData.monday(6)), report.duration);
        assertEquals("8.0", json.getString("performanceWorkingHours"));
        assertEquals("38.0", json.getString("targetWorkingHours"));
        JSONArray days = json.getJSONArray("days");
        // Six days, Monday to Saturday.
        assertEquals(6, days.length());
        JSONObject monday = days.getJSONObject(0);
        // The break appears in the day's breaks map under its time span, with 0.25 hours.
        assertEquals("07:00|15:00|0.25", monday.getString("start") + "|" + monday.getString("end") + "|"
                + monday.getJSONObject("breaks").getString("09:00 - 09:15"));
        JSONObject work = monday.getJSONArray("records").getJSONObject(0);
        assertEquals("Normal|Huber|A1|8.0|0.25", work.getString("type") + "|" + work.getString("customer") + "|"
                + work.getString("job") + "|" + work.getString("hours") + "|" + work.getString("breaks"));
        JSONObject leave = days.getJSONObject(1).getJSONArray("records").getJSONObject(0);
        // The Tuesday Urlaub is sent with start 05:00 and an end eight hours later, Tuesday's
        // target.
        assertEquals("Urlaub|05:00|13:00", leave.getString("type") + "|" + leave.getString("start") + "|" + leave.getString("end"));
        assertEquals("05:00|13:00", days.getJSONObject(1).getString("start") + "|" + days.getJSONObject(1).getString("end"));
        assertEquals(0, days.getJSONObject(2).getJSONArray("records").length());
        // A copy of the report is kept under the app's external files directory.
        assertTrue(new File(activity.getExternalFilesDir(null), report.fileName).exists());
        assertEquals("\u2714", TestData.texts(segments.getChildAt(6)).replace("|", ""));

        segments.getChildAt(6).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Der Bericht für diese Woche wurde bereits hochgeladen. Erneut hochladen?",
                shadowOf(confirm).getMessage().toString());
        // Declining the re-upload sends nothing, and accepting it uploads again, for two requests
        // in all.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        segments.getChildAt(6).performClick();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Der Bericht wurde hochgeladen.", answer(confirm));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void sentWeekAtTheTurnOfTheYearIsTheWeekOfItsReport() throws Exception {
        server.enqueue(new MockResponse().setBody(serverAnswer("OK", "gespeichert")));
        Report report = new Report();
        report.fileName = "KW1_MusterM.json";
        // Week 1 of 2026, built by hand so the sent mark can be checked at the turn of the year.
        report.calendarWeek = "1";
        report.year = "2026";
        File file = new File(activity.getExternalFilesDir(null), report.fileName);
        file.createNewFile();

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Calls the uploader directly with an empty callback; the OK answer marks the report's
        // week and year as sent.
        new HTTPSUpload(activity).sendPost(file, report, () -> { });
        assertEquals("Der Bericht wurde hochgeladen.", answer(before));

        // Monday 29.12.2025 lies in week 1 of 2026, Thursday 02.01.2025 in week 1 of 2025.
        SQLAlreadySentCommunicator sent = new SQLAlreadySentCommunicator();
        // Index 6 of getWeekData is the send segment's label for the week of the given date.
        assertEquals("\u2714", sent.getWeekData(activity, new GregorianCalendar(2025, Calendar.DECEMBER, 29))[6]);
        assertEquals("Senden", sent.getWeekData(activity, new GregorianCalendar(2025, Calendar.JANUARY, 2))[6]);
    }

    @Test
    public void errorAnswerKeepsTheWeekUnsent() throws Exception {
        server.enqueue(new MockResponse().setBody(serverAnswer("Error", "auth passt nicht")));

        // An Error status shows the server's message after the fixed text, and the week stays
        // unsent.
        assertEquals("Der Bericht konnte nicht hochgeladen werden: auth passt nicht", send());
        assertEquals("Senden", TestData.texts(segments.getChildAt(6)).replace("|", ""));
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        // The server is shut down before sending, so the connection fails and only the fixed text
        // is shown.
        server.shutdown();

        assertEquals("Der Bericht konnte nicht hochgeladen werden.", send());
        assertEquals("Senden", TestData.texts(segments.getChildAt(6)).replace("|", ""));
    }
}
