package unnamed;

import java.util.TimeZone;

/** A date and time (kind 20) in the default time zone; months run from 1 to 12. */
public final class Calendar extends HeapObject {
    /**
     * Holds the current time in the default zone until the fields are set.
     */
    public java.util.Calendar calendar = java.util.Calendar.getInstance();

    /** Now. */
    public Calendar() {
        super((byte) 20);
    }

    /** Midnight at the start of that day. */
    public Calendar(int year, int month, int day) {
        this(year, month, day, 0, 0, 0);
    }

    public Calendar(int year, int month, int day, int hour, int minute, int second) {
        this();
        calendar.set(java.util.Calendar.YEAR, year);
        // java.util.Calendar counts months from 0, so 1 to 12 become 0 to 11.
        calendar.set(java.util.Calendar.MONTH, month - 1);
        calendar.set(java.util.Calendar.DAY_OF_MONTH, day);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, hour);
        calendar.set(java.util.Calendar.MINUTE, minute);
        calendar.set(java.util.Calendar.SECOND, second);
        // Clears the milliseconds left over from the current time, so equal fields give equal
        // times.
        calendar.set(java.util.Calendar.MILLISECOND, 0);
    }

    /** The time zone's offset from UTC in ms at this date, daylight saving included. */
    public int getOffset() {
        TimeZone zone = calendar.getTimeZone();
        // The time of day in ms; 01:02:03.004 gives 3,723,004. TimeZone.getOffset takes it with
        // the 0-based month.
        int millisOfDay = ((calendar.get(java.util.Calendar.HOUR_OF_DAY) * 60
                + calendar.get(java.util.Calendar.MINUTE)) * 60
                + calendar.get(java.util.Calendar.SECOND)) * 1000
                + calendar.get(java.util.Calendar.MILLISECOND);
        // Era 1 is AD.
        return zone.getOffset(1, calendar.get(java.util.Calendar.YEAR),
                calendar.get(java.util.Calendar.MONTH),
                calendar.get(java.util.Calendar.DAY_OF_MONTH),
                calendar.get(java.util.Calendar.DAY_OF_WEEK), millisOfDay);
    }

    /** The low 32 bits of its time in ms since the epoch. */
    public int getMillis() {
        // The cast keeps only the low 32 bits, so the value wraps about every 49.7 days.
        return (int) calendar.getTime().getTime();
    }
}
