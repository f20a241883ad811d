package FenreRo;

/** One attribute (or entity key, or the primary id) of an entity, as read from RetrieveEntity. */
class AttributeInfo {
    String metadataType;
    boolean isPrimaryId;
    String primaryIdName;
    String entityLogicalName;
    String schemaName;
    String logicalName;
    String attributeType;
    String attributeTypeName;
    String isValidForCreate;
    String isValidForRead;
    String isValidForUpdate;
    String isCustomizable;
    String isCustomAttribute;
    String requiredLevel;
    String formulaDefinition;
    int precision;
    String precisionSource;
    String maxValue;
    String minValue;
    String maxLength;
    String attributeOf;
    String description;
    String displayName;
    String dateTimeBehavior;
    String keyAttributes = "";
    String keyIndexStatus;
    String readOnly;
    int scale;
    int columnSize;
    String lookupHint;
    StringBuilder optionsText = new StringBuilder();
    StringBuilder optionNames = new StringBuilder();
    StringBuilder lookupTargets = new StringBuilder();

    void reset() {
        metadataType = null;
        isPrimaryId = false;
        primaryIdName = null;
        entityLogicalName = null;
        schemaName = null;
        logicalName = null;
        attributeType = null;
        attributeTypeName = null;
        isValidForCreate = null;
        isValidForRead = null;
        isValidForUpdate = null;
        isCustomizable = null;
        isCustomAttribute = null;
        requiredLevel = null;
        formulaDefinition = null;
        precision = 0;
        precisionSource = null;
        maxValue = null;
        minValue = null;
        maxLength = null;
        attributeOf = null;
        description = null;
        displayName = null;
        dateTimeBehavior = null;
        keyAttributes = "";
        keyIndexStatus = null;
        readOnly = null;
        scale = 0;
        columnSize = 0;
        lookupHint = null;
        optionsText.setLength(0);
        optionNames.setLength(0);
        lookupTargets.setLength(0);
    }
}
