package analytics;

/** What changed in the library since its lists were shown (set by downloads and the store). */
public final class LibraryFlags {
    public static boolean booksChanged, categoriesChanged, downloadsChanged;

    private LibraryFlags() { }
}
