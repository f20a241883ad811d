package FenreRo;

/** A column of a statement: its name, alias, table, and (for assignments) its value or referenced expression. */
class ColumnInfo extends Expression implements AttributeRef {
    protected String name;
    protected String alias;
    protected TableName entity;
    protected boolean key;
    protected boolean referenceColumn;
    protected Expression reference;

    ColumnInfo(TableName entity, String name) {
        this.entity = entity;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The alias, or the name when the column has none. */
    public String getAlias() {
        return alias != null ? alias : name;
    }

    public boolean hasAlias() {
        return alias != null;
    }

    public TableName getEntity() {
        return entity;
    }

    public boolean isKey() {
        return key;
    }

    public boolean isReference() {
        return referenceColumn;
    }

    public Expression getReference() {
        return reference;
    }

    public boolean hasValue() {
        return value != null;
    }
}
