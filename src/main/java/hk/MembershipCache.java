package hk;

/** A membership chosen before login (pending) and the community token. */
public final class MembershipCache {
    private static String pending;
    private static String token;

    private MembershipCache() { }

    public static String getPending() {
        return pending;
    }

    public static void setPending(String id) {
        pending = id;
    }

    public static void store(String key) {
        token = key;
    }
}
