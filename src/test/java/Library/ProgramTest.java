/*
 * Drives Program, the zone player, on Robolectric's paused main looper. Each case writes a
 * schedule for zone 1 under external storage, builds settings from text, starts a Program with an
 * EventManager that records events, advances virtual time and ends the run. The recorder keeps
 * every event except Progreso as "elapsed-ms event zone dato1 dato2", timed from the start of
 * play, so each expected list fixes both order and timing. TODAY turns the current weekday into
 * the one-letter code used by the schedule's Dias list and the Horario keys.
 */
package Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player, driven through the main looper with the caller's own EventManager. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {
    /**
     * Index 0 is unused because DAY_OF_WEEK runs from Sunday=1 to Saturday=7.
     */
    private static final String TODAY = new String[] {"", "D", "L", "M", "W", "J", "V", "S"}[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
    private String root;
    private long started;
    private final List<String> events = new ArrayList<>();
    private final Program.EventManager recorder = (event, zone, dato1, dato2) -> {
        if (!event.equals("Progreso")) {
            events.add((SystemClock.uptimeMillis() - started) + " " + event + " " + zone + " " + dato1 + " " + dato2);
        }
        // The recorder returns 0 for every event, Progreso included.
        return 0;
    };

    @Before
    public void setUp() {
        root = Files.GetExternalStorageDirectory() + "/NCCPlayer/";
    }

    /** Items of zone 1 as "Type|File|Time|Region", playing every day at any hour. */
    private void programFile(String... items) {
        StringBuilder ini = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            // The -1 limit keeps trailing empty fields, so "I|a.jpg|1|" still yields an empty
            // Region as item[3].
            String[] item = items[i].split("\\|", -1);
            // Keys take the form "1.<n>.Field", zone 1 with items counted from 1.
            String key = "1." + (i + 1) + ".";
            ini.append(key).append("Type=").append(item[0]).append("\r\n").append(key).append("File=").append(item[1]).append("\r\n")
               .append(key).append("Time=").append(item[2]).append("\r\n").append(key).append("Region=").append(item[3]).append("\r\n")
               .append(key).append("Fade=N\r\n").append(key).append("Dias=D,L,M,W,J,V,S\r\n");
        }
        // Every call writes the same file name, so a later programFile replaces the earlier
        // schedule.
        Files.FileWrite(root + "Program/20200101000000_0000_2400_1_DLMWJVS.1.xsl", ini.toString());
    }

    private void play(String configuration, long millis) {
        play(configuration, "", millis);
    }

    private void play(String configuration, String gpsRegion, long millis) {
        Inis settings = new Inis();
        settings.LoadIni(configuration);
        // Elapsed times in recorded events are measured from this moment.
        started = SystemClock.uptimeMillis();
        Program program = new Program(1, settings, recorder);
        program.RegionGPS(gpsRegion);
        // idleFor runs the queued main-looper tasks while moving the virtual clock forward by
        // millis; End then closes the run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        program.End();
    }

    @Test
    public void itemsDispatchedInOrderWithTheirTimes() {
        programFile("I|img\\a.jpg|2|", "V|video\\b.mp4|3|", "B|http://intranet/menu|1|");
        play("", 7000);
        // The first item loads at 1000 ms and each next one follows after the previous Time in
        // seconds: the image's 2 s puts the video at 3000, its 3 s puts the browser at 6000, and 1
        // s more loops back to the image at 7000. Backslashes in file paths become forward
        // slashes.
        assertEquals(Arrays.asList("1000 ImagenLoad 1 img/a.jpg N", "3000 VideoLoad 1 video/b.mp4 ",
                "6000 BrowserLoad 1 http://intranet/menu ", "7000 ImagenLoad 1 img/a.jpg N"), events);
    }

    @Test
    public void jumpsHideShowAndSync() {
        programFile("G1|3|1|", "I|skipped.jpg|1|", "H|2|0|", "S|2|0|", "G2|4|2|");
        play("", 2100);
        // The G1 item sends play to item 3, so the skipped image never loads; the zero-time H and
        // S items and the final G2 show up 50 ms apart as Hide, Show and Sync events.
        assertEquals(Arrays.asList("2000 Hide 2 2 ", "2050 Show 2 2 ", "2100 Sync 2 4 2"), events);
    }

    @Test
    public void blackWhenClosedOrWithoutProgram() {
        // This play comes before any schedule is written and produces only a black event.
        play("", 1000);
        assertEquals(Arrays.asList("1000 NegroLoad 1 1 "), events);

        programFile("I|a.jpg|1|");
        events.clear();
        // A Horario value of 1 for today turns the zone black even though a schedule exists.
        play("configuration.Horario." + TODAY + "=1", 1000);
        assertEquals(Arrays.asList("1000 NegroLoad 1 1 "), events);

        Date now = new Date();
        String holidays = "configuration.Festivos." + new SimpleDateFormat("yyyy").format(now) + "=0101,";
        events.clear();
        // Today listed as a holiday, with Horario.F=1, also gives black; the 0101 entry makes the
        // list hold more than one date.
        play(holidays + new SimpleDateFormat("MMdd").format(now) + "\r\nconfiguration.Horario.F=1", 1000);
        assertEquals(Arrays.asList("1000 NegroLoad 1 1 "), events);

        events.clear();
        // Listing tomorrow instead leaves today a normal day, so the image plays.
        play(holidays + new SimpleDateFormat("MMdd").format(new Date(now.getTime() + 86_400_000L)) + "\r\nconfiguration.Horario.F=1", 1000);
        assertEquals(Arrays.asList("1000 ImagenLoad 1 a.jpg N"), events);
    }

    @Test
    public void regionsFromGpsAndConfiguration() {
        programFile("I|r1.jpg|1|1", "I|r2.jpg|1|2", "I|r3.jpg|1|3", "I|all.jpg|1|0");
        play("", "1,3", 3100);
        // GPS regions "1,3" keep items of regions 1 and 3 plus region 0. Each skipped item costs
        // 50 ms: r1 at 1000, r2 skipped, r3 at 2050, all.jpg at 3050.
        assertEquals(Arrays.asList("1000 ImagenLoad 1 r1.jpg N", "2050 ImagenLoad 1 r3.jpg N", "3050 ImagenLoad 1 all.jpg N"), events);

        events.clear();
        play("configuration.Region=2", 2100);
        // The configured Region 2 keeps only r2 and the region 0 item; skipping r1 moves r2 to
        // 1050, and skipping r3 moves all.jpg to 2100.
        assertEquals(Arrays.asList("1050 ImagenLoad 1 r2.jpg N", "2100 ImagenLoad 1 all.jpg N"), events);
    }

    @Test
    public void playLogKeepsEveryItem() throws Exception {
        programFile("I|a.jpg|1|", "V|b.mp4|1|");
        long before = System.currentTimeMillis();
        // Dat=Y turns on the play log, and the capitalised "Configuration." keys still match
        // because lookups ignore case; the customer name carries an apostrophe to check SQL
        // quoting.
        play("Configuration.Dat=Y\r\nConfiguration.Cliente=O'Brien\r\nConfiguration.ID=P1", 2000);
        File[] logs = new File(root + "Log").listFiles();
        assertEquals(1, logs.length);
        // The log name is an 8-digit date, the hour, a minute of 00, 15, 30 or 45 and seconds 00,
        // so logs group by quarter hour.
        assertTrue(logs[0].getName().matches("\\d{8}\\d\\d(00|15|30|45)00\\.SqlTemp"));
        String[] lines = Files.FileLoad(logs[0].getPath()).split("\r\n");
        assertEquals(2, lines.length);
        String[] types = {"I", "V"};
        for (int i = 0; i < 2; i++) {
            // The play time is the text between "','" and the next quote.
            String time = Strings.SYSSTREXTRACT(0, lines[i], "','", "'");
            long played = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").parse(time).getTime();
            // The logged time must fall inside the play window, with 1 ms of slack at the start.
            assertTrue(time, played >= before - 1 && played <= System.currentTimeMillis());
            // The apostrophe is doubled inside the quoted value, and zone and duration are written
            // as quoted '1'.
            assertEquals("INSERT INTO Log(Customer_Code, Player_Code, Zone_Code, Content_DateTime, Content_Type, Content_FileName, Content_Duration) VALUES ('O''Brien', 'P1', '1','"
                    + time + "', '" + types[i] + "', '" + (i == 0 ? "a.jpg" : "b.mp4") + "', '1');", lines[i]);
        }
    }
}
