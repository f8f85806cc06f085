package adapters;

/** Whether the assessment player is open (set as it closes). */
public final class PagerFlags {
    public static boolean isPlayerClosed = true;
    public static boolean isPlayerOpen = false;

    private PagerFlags() { }
}
