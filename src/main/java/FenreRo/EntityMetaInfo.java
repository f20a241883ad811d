package FenreRo;

/** An entity found by MetadataLookup: its name and columns. */
class EntityMetaInfo {
    final String name;
    final EntityMetadata columns;

    EntityMetaInfo(String name, EntityMetadata columns) {
        this.name = name;
        this.columns = columns;
    }
}
