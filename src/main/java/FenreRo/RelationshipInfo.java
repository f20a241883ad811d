package FenreRo;

/** A many-to-one relationship of an entity, as read from RetrieveEntity. */
class RelationshipInfo {
    String schemaName;
    String referencedEntity;
    String referencedAttribute;
    String referencingEntity;
    String referencingAttribute;

    RelationshipInfo() {
    }

    RelationshipInfo(RelationshipInfo other) {
        schemaName = other.schemaName;
        referencedEntity = other.referencedEntity;
        referencedAttribute = other.referencedAttribute;
        referencingEntity = other.referencingEntity;
        referencingAttribute = other.referencingAttribute;
    }

    void reset() {
        schemaName = null;
        referencedEntity = null;
        referencedAttribute = null;
        referencingEntity = null;
        referencingAttribute = null;
    }
}
