/*
 * Turns an HTML string into a ParsedDescription by parsing it with Jsoup, treating a null input as
 * empty markup.
 */
package parsing;

import org.jsoup.Jsoup;

import markup.ParsedDescription;

public final class DescriptionParser {
    private DescriptionParser() { }

    public static ParsedDescription parse(String html) {
        return new ParsedDescription(Jsoup.parse(html == null ? "" : html));
    }
}
