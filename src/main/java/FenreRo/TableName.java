package FenreRo;

/** A table (or entity) name: optional catalog and schema, the name and an optional alias. */
class TableName {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String alias;

    TableName(String catalog, String schema, String name, String alias) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
    }

    static Builder of(String catalog, String schema, String name) {
        return new Builder(catalog, schema, name);
    }

    static Builder of(String name) {
        return new Builder(null, null, name);
    }

    static Builder builder(String name) {
        return of(name);
    }

    String getCatalog() {
        return catalog;
    }

    String getSchema() {
        return schema;
    }

    String getName() {
        return name;
    }

    String getTableName() {
        return name;
    }

    /** The entity's logical name: the table name. */
    String getLogicalName() {
        return name;
    }

    String getAlias() {
        return alias;
    }

    boolean hasAlias() {
        return !StringUtils.isEmpty(alias);
    }

    static class Builder {
        private final String catalog;
        private final String schema;
        private final String name;

        Builder(String catalog, String schema, String name) {
            this.catalog = catalog;
            this.schema = schema;
            this.name = name;
        }

        TableName build() {
            return new TableName(catalog, schema, name, null);
        }
    }
}
