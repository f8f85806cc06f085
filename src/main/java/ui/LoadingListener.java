package ui;

/** Told when a loading state (or the keyboard) hides the screen's bottom section. */
public interface LoadingListener {
    void setLoadingVisible(boolean isLoading);
}
