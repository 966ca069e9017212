/*
 * Checks the Dates helpers against one fixed local time, Sunday 1 March 2026 at 10:30. The first
 * test adds spans and measures them back, reads weekdays, and converts to and from strings and
 * epoch millis. The second test pairs each DiffType with a millisecond size by index, so it relies
 * on the enum listing days, hours, minutes, seconds and milliseconds in that order.
 */
package Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatesTest {
    private static final Date SUNDAY = new GregorianCalendar(2026, Calendar.MARCH, 1, 10, 30).getTime();

    @Test
    public void dates() {
        Date later = Dates.SYSDATEADD(Dates.DiffType.Minutos, SUNDAY, 90);
        // 90 minutes measured in Horas gives 1.5, so SYSDATEDIFF returns a fractional double
        // rather than whole units.
        assertEquals(1.5, Dates.SYSDATEDIFF(Dates.DiffType.Horas, SUNDAY, later), 0);
        // Weekdays count from Sunday as 0, so one Dias later is Monday, which is 1.
        assertEquals(0, Dates.SYSDAYOFTHEWEEK(SUNDAY));
        assertEquals(1, Dates.SYSDAYOFTHEWEEK(Dates.SYSDATEADD(Dates.DiffType.Dias, SUNDAY, 1)));
        assertEquals(SUNDAY, Dates.SYSSTRTODATE("20260301103000", "yyyyMMddHHmmss"));
        assertEquals(Dates.SYSDATETOLONG(SUNDAY), Dates.SYSLONGTODATE(SUNDAY.getTime()).getTime());

        // strict: an impossible date gives the current time
        Date failed = Dates.SYSSTRTODATE("31/02/2020", "dd/MM/yyyy");
        // A failed parse is accepted if its result is within five seconds of the clock when
        // checked.
        assertTrue(Math.abs(failed.getTime() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void eachUnitAddsAndMeasuresTheSameSpan() {
        // Sizes of one day, hour, minute, second and millisecond, matched by position to
        // DiffType.values().
        long[] millis = {86_400_000L, 3_600_000L, 60_000L, 1000L, 1L};
        Dates.DiffType[] units = Dates.DiffType.values();
        for (int i = 0; i < units.length; i++) {
            Date moved = Dates.SYSDATEADD(units[i], SUNDAY, -3);
            // Moving back 3 units must subtract exactly 3 times the size, for example 3 days is
            // 259,200,000 ms; measuring from the moved date up to SUNDAY must then give a positive
            // 3.0.
            assertEquals(units[i].name(), SUNDAY.getTime() - 3 * millis[i], moved.getTime());
            assertEquals(units[i].name(), 3.0, Dates.SYSDATEDIFF(units[i], moved, SUNDAY), 0);
        }
    }
}
