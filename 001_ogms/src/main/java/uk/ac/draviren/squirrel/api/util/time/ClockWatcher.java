package uk.ac.draviren.squirrel.api.util.time;

/**
 * Something that redraws or updates itself when the time of a {@link TimeKeeper} it is registered with changes.
 */
public interface ClockWatcher {

    void updateClockWatcher(TimeKeeper tk);
}
