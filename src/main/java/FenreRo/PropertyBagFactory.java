package FenreRo;

/** Makes the records of named values operations are given. */
class PropertyBagFactory {
    static PropertyBag create() {
        return new PropertyBag();
    }
}
