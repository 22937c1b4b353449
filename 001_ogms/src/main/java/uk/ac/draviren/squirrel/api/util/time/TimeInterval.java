package uk.ac.draviren.squirrel.api.util.time;

/**
 * A span of time from a start to an end timestamp, both in epoch milliseconds.
 */
public class TimeInterval {

    private final long start;

    private final long end;

    private TimeInterval(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public static TimeInterval newInstance(long start, long end) {
        return new TimeInterval(start, end);
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
