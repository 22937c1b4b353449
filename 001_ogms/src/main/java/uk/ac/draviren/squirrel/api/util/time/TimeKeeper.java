package uk.ac.draviren.squirrel.api.util.time;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.io.Writable;

/**
 * The session clock for time-aware data: a start and end time, a current timestamp that moves in
 * steps of a whole number of chrono units, and the date and time formats used to show and read
 * times. All times are epoch milliseconds. Registered {@link ClockWatcher}s are told the clock
 * when they register and whenever it moves or is switched on or off.
 */
public class TimeKeeper implements Writable {

    private static final String TIME_FORMAT = "HH:mm";

    private String name;

    private long start;

    private long end;

    private long timestamp;

    private int intervalStep = 1;

    private ChronoUnit intervalChronoUnit = ChronoUnit.DAYS;

    /**
     * When true, the active range runs from the beginning of time to the end of the current step;
     * otherwise it is the current step only.
     */
    private boolean cumulative = false;

    private boolean enabled = false;

    private String dateFormat = "dd/MM/yyyy";

    private String timeZoneId = ZoneId.systemDefault().getId();

    private final List<ClockWatcher> clockWatchers = new ArrayList<ClockWatcher>();

    public TimeKeeper() {
    }

    public TimeKeeper(String name) {
        this.name = name;
    }

    /**
     * Sets the clock to the current system time, with a range of the year up to now.
     */
    public void initTimestamp() {
        long now = System.currentTimeMillis();
        end = now;
        start = LocalDateTime.ofInstant(Instant.ofEpochMilli(now), getZone()).minusYears(1)
                .atZone(getZone()).toInstant().toEpochMilli();
        setTimestamp(now);
    }

    public void registerClockWatcher(ClockWatcher cw) {
        if (!clockWatchers.contains(cw)) {
            clockWatchers.add(cw);
            cw.updateClockWatcher(this);
        }
    }

    private void notifyClockWatchers() {
        for (ClockWatcher cw : new ArrayList<ClockWatcher>(clockWatchers)) {
            cw.updateClockWatcher(this);
        }
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    /**
     * Set the start from a date and time written as the date format, a space and HH:mm.
     */
    public void setStart(String dateTime) {
        setStart(formattedDateTimeToMillis(dateTime));
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * Set the end from a date and time written as the date format, a space and HH:mm.
     */
    public void setEnd(String dateTime) {
        setEnd(formattedDateTimeToMillis(dateTime));
    }

    public long getEpochRangeMS() {
        return end - start;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        notifyClockWatchers();
    }

    public int getIntervalStep() {
        return intervalStep;
    }

    public void setIntervalStep(int intervalStep) {
        this.intervalStep = intervalStep;
    }

    public ChronoUnit getIntervalChronoUnit() {
        return intervalChronoUnit;
    }

    public void setIntervalChronoUnit(ChronoUnit intervalChronoUnit) {
        this.intervalChronoUnit = intervalChronoUnit;
    }

    /**
     * The length of one step: the interval step times the (estimated, for months and years)
     * duration of the chrono unit.
     */
    public long getIntervalDurationMillis() {
        return intervalChronoUnit.getDuration().toMillis() * intervalStep;
    }

    /**
     * The number of steps needed to go from the start to the end; a part step counts as one.
     */
    public int getTimestepCount() {
        long duration = getIntervalDurationMillis();
        return (int) ((getEpochRangeMS() + duration - 1) / duration);
    }

    public void toStart() {
        setTimestamp(start);
    }

    /**
     * Move one step forward, stopping at the end.
     */
    public void next() {
        setTimestamp(Math.min(timestamp + getIntervalDurationMillis(), end));
    }

    /**
     * Move one step back, stopping at the start.
     */
    public void previous() {
        setTimestamp(Math.max(timestamp - getIntervalDurationMillis(), start));
    }

    /**
     * Move one step forward, going back to the start once the end has been passed.
     */
    public void nextForever() {
        long t = timestamp + getIntervalDurationMillis();
        setTimestamp(t > end ? start : t);
    }

    /**
     * Whether the current timestamp lies within the interval, from its start up to but not
     * including its end.
     */
    public boolean currentTimeWithinInterval(TimeInterval ti) {
        return timestamp >= ti.getStart() && timestamp < ti.getEnd();
    }

    /**
     * Whether a time falls within the current step (from the timestamp up to but not including
     * the timestamp plus one interval) or, when cumulative, anywhere before the end of that step.
     */
    public boolean valueInActiveRange(long value) {
        long stepEnd = timestamp + getIntervalDurationMillis();
        if (cumulative) {
            return value < stepEnd;
        }
        return value >= timestamp && value < stepEnd;
    }

    public boolean isCumulative() {
        return cumulative;
    }

    public void setCumulative(boolean cumulative) {
        this.cumulative = cumulative;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyClockWatchers();
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Set the date format from a regional convention: "Day/Month/Year", "Month/Day/Year" or
     * "Year/Month/Day". Any other value leaves the format as it was.
     */
    public void setRegionalDateFormat(String regionalFormat) {
        if (regionalFormat.equals("Day/Month/Year")) {
            dateFormat = "dd/MM/yyyy";
        } else if (regionalFormat.equals("Month/Day/Year")) {
            dateFormat = "MM/dd/yyyy";
        } else if (regionalFormat.equals("Year/Month/Day")) {
            dateFormat = "yyyy/MM/dd";
        }
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    private ZoneId getZone() {
        return ZoneId.of(timeZoneId);
    }

    private String format(String pattern, long millis) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(millis).atZone(getZone()));
    }

    public String getFormattedDate(long millis) {
        return format(dateFormat, millis);
    }

    public String getFormattedDate() {
        return getFormattedDate(timestamp);
    }

    public String getFormattedTime(long millis) {
        return format(TIME_FORMAT, millis);
    }

    public String getFormattedTime() {
        return getFormattedTime(timestamp);
    }

    public String getFormattedDateTime(long millis) {
        return getFormattedDate(millis) + " " + getFormattedTime(millis);
    }

    public String getFormattedStartDate() {
        return getFormattedDate(start);
    }

    public String getFormattedStartTime() {
        return getFormattedTime(start);
    }

    public String getFormattedEndDate() {
        return getFormattedDate(end);
    }

    public String getFormattedEndTime() {
        return getFormattedTime(end);
    }

    /**
     * Read a date and time written as the date format, a space and HH:mm (e.g. "25/03/2018 08:35")
     * in this keeper's time zone, and return it as epoch milliseconds.
     */
    public long formattedDateTimeToMillis(String dateTime) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern(dateFormat + " " + TIME_FORMAT);
        return LocalDateTime.parse(dateTime.trim(), f).atZone(getZone()).toInstant().toEpochMilli();
    }
}
