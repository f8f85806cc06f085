package com.galridex.reader.activity;

/**
 * Until CourseTocActivity2 (issue: library, my courses and the course table of contents) is in
 * the build: the one member the discussion screens set. Delete this file when it comes in.
 */
class CourseTocActivity2 {
    static boolean courseOpen;
}
