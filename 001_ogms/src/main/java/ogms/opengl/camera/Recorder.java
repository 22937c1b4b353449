/*
 * Keeps an ordered list of action/value string pairs and replays them through a cursor that wraps
 * back to the start, so playback loops. nextRecord returns null only when the list is empty.
 */
package ogms.opengl.camera;

import java.util.ArrayList;
import java.util.List;

public class Recorder {

    private int ptr;
    private List<String[]> recordings;

    public Recorder() {
        rewind();
        recordings = new ArrayList<String[]>();
    }

    public void record(String action, String value) {
        String[] recording = new String[2];
        recording[0] = action;
        recording[1] = value;
        recordings.add(recording);
    }

    public String[] nextRecord() {
        if (ptr >= recordings.size()) {
            rewind(); // wrap around to the first record
        }
        String[] ret = null;
        if (!recordings.isEmpty()) {
            ret = recordings.get(ptr);
        }
        ptr++;
        return ret;
    }

    public void rewind() {
        ptr = 0;
    }

    public void clear() {
        rewind();
        recordings = new ArrayList<String[]>();
    }

    public boolean hasNext() {
        // This is true only while the cursor is before the last index: with 3 records, ptr 1 gives
        // true and ptr 2 gives false.
        if (ptr < recordings.size() - 1) {
            return true;
        }
        return false;
    }

    public int size() {
        return recordings.size();
    }

}
