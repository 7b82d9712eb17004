/*
 * Creates four ThreadLocal slots once, at class load, and reports tracing as off through a
 * constant false flag.
 */
package garretec;

public abstract class ThreadLocalSlots {
    private static final int MAX_SLOT_INDEX = 0x4;

    private static final boolean TRACE_ENABLED = false;

    private static final ThreadLocal[] threadLocals = new ThreadLocal[MAX_SLOT_INDEX];

    static {
        for (int index = 0; index < MAX_SLOT_INDEX; index ++) {
            threadLocals[index] = new ThreadLocal();
        }
    }

    public static final boolean isTraceEnabled() {
        return TRACE_ENABLED;
    }
}
