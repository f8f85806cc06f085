package hk;

/** Intent extra names shared between screens. */
public final class ArgKeys {
    private ArgKeys() { }

    public static String getNotificationPromptKey() {
        return "SHOW_NOTIFICATION_PROMPT";
    }

    /** The words searched for (WebinarSearchFragment). */
    public static final String QUERY = "query";
}
