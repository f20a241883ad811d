package FenreRo;

/** The entity metadata a connection has loaded (kept by the connection). */
class MetadataCache {
    final MetadataProvider connection;

    MetadataCache(MetadataProvider connection) {
        this.connection = connection;
    }

    EntityMetadata get(String entityName) throws DialectException {
        return connection.loadMetadata(null, null, entityName);
    }
}
