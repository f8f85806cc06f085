package markup;

import org.jsoup.nodes.Document;

/** A store item's HTML description, parsed. */
public class ParsedDescription {
    private final Document document;

    public ParsedDescription(Document document) {
        this.document = document;
    }

    /** The parsed document itself. */
    public ParsedDescription getDocument() {
        return this;
    }

    /** The text a reader sees, without markup. */
    public String toPlainText() {
        return document.body().text();
    }
}
