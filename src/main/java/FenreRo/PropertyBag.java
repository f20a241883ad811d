package FenreRo;

/** A record of named values (an output row or a set of request properties). */
class PropertyBag extends AttributeRecord {
    private boolean active = true;

    public void setActive(boolean value) {
        active = value;
    }

    public boolean isActive() {
        return active;
    }
}
