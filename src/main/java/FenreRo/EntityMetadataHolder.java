package FenreRo;

/** One entity as read from RetrieveEntity or RetrieveAllEntities. */
class EntityMetadataHolder {
    String schemaName = "";
    String logicalName = "";
    String primaryIdAttribute = "";
    String objectTypeCode;
    String displayName;
    String localizedDisplayName;
    String description;
    String changeTrackingEnabled;
    String auditEnabled;
    String customEntity;
}
