package FenreRo;

/** Receives the events of a document pushed through a RequestBuilder (see there). */
interface HttpEventListener {
    /** A namespace prefix and its URI come into scope. */
    void onPair(String prefix, String uri);

    /** An attribute of the element just started: its name and value. */
    void onProperty(String name, String value);

    /** Text content. */
    void onMessage(String text);

    /** A processing instruction or other notice. */
    void onNotice(String text);

    /** An element starts: namespace, local name, qualified name, whether it is empty. */
    void onItem(String uri, String localName, String qName, boolean isEmpty);

    /** An element ends. */
    void onItemEnd(String uri, String localName, String qName, boolean isEmpty);

    /** The document ended. */
    void onClose(String text);

    /** A named list of values. */
    void onItemList(String name, String[] values);

    void onLog(String text);

    void onError(String text);

    void onWarning(String text);
}
