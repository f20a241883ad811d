package FenreRo;

/** Sizes and checks used when reading CRM metadata. */
class AttributeTypes {
    /** The scale of money values whose precision comes from the organization or currency. */
    static final int DEFAULT_SCALE = 2;
    static final int UNIQUEIDENTIFIER_SIZE = 36;
    static final int STATUS_SIZE = 255;
    static final int STATE_SIZE = 255;

    /** True when the entity read has a name (it is reported). */
    static boolean isIncluded(String logicalName) {
        return hasValue(logicalName);
    }

    static boolean hasValue(String value) {
        return !StringUtils.isEmpty(value);
    }
}
