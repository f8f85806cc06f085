package com.galridex.reader.activity

/*
 * Readers that the eBook store page opens for a sample. Their own issue ("Library, my courses and
 * the course table of contents") makes them real; until then they are plain screens.
 */

/** Fixed-layout eBook reader (plain screen until its issue). */
class FixedFormatReaderActivity : PlainScreenActivity()

/** PDF reader (plain screen until its issue). */
class PdfReaderActivity : PlainScreenActivity()

/** Reflowable eBook reader (plain screen until its issue). */
class ReflowReaderActivity : PlainScreenActivity()
