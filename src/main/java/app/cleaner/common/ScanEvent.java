/*
 * A mutable holder of one long code, carried between screens as an EventBus event.
 */
package app.cleaner.common;

/** Posted sticky on EventBus; the code 8888 asks the cleaner list to scan again. */
public class ScanEvent {
    private long code;

    public ScanEvent(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }
}
