package FenreRo;

/** A record of named values (an output row or a set of request properties). */
class PropertyBag extends AttributeRecord {
    /** Nothing here reads whether the record is active. */
    public void setActive(boolean value) {
    }
}
