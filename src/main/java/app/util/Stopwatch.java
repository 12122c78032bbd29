/*
 * Records tagged checkpoints and reports the gap between each pair of consecutive marks, plus the
 * total from first to last. Times come from SystemClock.currentThreadTimeMillis, the CPU time of
 * the calling thread, so marks from different threads or spans spent waiting do not measure
 * elapsed wall time.
 */
package app.util;

import android.os.SystemClock;

import java.util.ArrayList;

public class Stopwatch {
    public final ArrayList<Long> timestamps = new ArrayList<>();
    public final ArrayList<String> tags = new ArrayList<>();

    public Stopwatch() {
        start();
    }

    public void start() {
        mark("NoTag");
    }

    public void mark(String tag) {
        timestamps.add(SystemClock.currentThreadTimeMillis());
        tags.add(tag);
    }

    public void reset() {
        tags.clear();
        timestamps.clear();
    }

    /**
     * Needs at least one mark, as the constructor makes. Each line pads the tag so the times line
     * up, e.g. a 4-character tag gets 17 spaces.
     */
    public String buildReport() {
        int size = timestamps.size();
        StringBuilder report = new StringBuilder();
        for (int i = 1; i < size; i++) {
            report.append("█ ").append(tags.get(i)).append(":");
            for (int o = 1; o < 22 - tags.get(i).length(); o++) {
                report.append(" ");
            }
            report.append(timestamps.get(i) - timestamps.get(i - 1)).append("ms").append("\r\n");
        }
        report.append("█ AllTime:        ").append(timestamps.get(timestamps.size() - 1) - timestamps.get(0)).append("ms");
        return report.toString();
    }

    public void printReport(String name) {
        buildReport();
    }

    public void finish() {
        printReport("█TickTimer");
        reset();
    }
}
