package ir.pelrotec.todo;

/**
 * Helpers for the due-time alarms that {@link TodoAlarmReceiver} handles.
 */
public final class TodoAlarmScheduler {
    private TodoAlarmScheduler() {}

    // Null-safe string: null gives "".
    public static String safeString(String value) {
        return value == null ? "" : value;
    }
}
