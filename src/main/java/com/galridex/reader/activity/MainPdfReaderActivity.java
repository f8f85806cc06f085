package com.galridex.reader.activity;

/** A PDF eBook's reader (downloaded books only; pages as the reflow reader shows them). */
public class MainPdfReaderActivity extends ReflowReaderActivity {
}
