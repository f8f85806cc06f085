package listeners;

/** What a course item's screen hears from its background work. */
public interface ContentCallback {
    void onLoadingStarted();

    void onCourseItemCompleted(String courseId, String itemId);

    void onNoInternet();

    void onError(String message);
}
