package analytics;

/** Discussion activity worth tracking. */
public final class ActivityTracker {
    /** A post with hash tags was made. */
    public static boolean hasHashTags = false;

    private ActivityTracker() { }
}
