package com.galridex.reader.activity

// Bare stand-in, compiled only while the first commit's CourseTocActivity2.java is left out of the
// build (its issue: library, my courses and the course table of contents). Delete this file (and
// stubs/pending in pom.xml) when that file comes into the build.

/** The course's table of contents (plain screen until its issue). */
class CourseTocActivity2 : PlainScreenActivity()
