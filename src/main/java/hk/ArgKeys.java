package hk;

/** Intent extra names shared between screens. */
public final class ArgKeys {
    private ArgKeys() { }

    public static String getNotificationPromptKey() {
        return "SHOW_NOTIFICATION_PROMPT";
    }

    /** A list shown inside another screen's search (MyCoursesFragment). */
    public static final String IS_EMBEDDED = "IS_EMBEDDED";

    /** The words searched for (WebinarSearchFragment). */
    public static final String QUERY = "query";
}
