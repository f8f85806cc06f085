package com.galridex.reader.activity;

/** A fixed-layout eBook's reader (downloaded books only; pages as the reflow reader shows them). */
public class FixedFormatReaderActivity extends ReflowReaderActivity {
}
