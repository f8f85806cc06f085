package com.galridex.reader.activity;

/** A PDF eBook's reader opened from the store's book page. */
public class PdfReaderActivity extends ReflowReaderActivity {
}
