package helpers;

import com.galridex.reader.entities.CourseTocParent;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The parsed table of contents of each course opened in this run (the TOC's fragment reads it). */
public final class TocCache {
    private static final Map<String, TocCache> COURSES = new ConcurrentHashMap<>();
    private volatile ArrayList<CourseTocParent> parents = new ArrayList<>();

    private TocCache() { }

    public static TocCache forCourse(String courseId) {
        return COURSES.computeIfAbsent(courseId, k -> new TocCache());
    }

    public void save(ArrayList<CourseTocParent> tocParents) {
        parents = new ArrayList<>(tocParents);
    }

    public ArrayList<CourseTocParent> get() {
        return parents;
    }
}
