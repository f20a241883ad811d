package FenreRo;

/** A column of CREATE/ALTER TABLE: name, data type with length and scale, identity, default and primary key flag. */
class ColumnDefinition {
    String name;
    String dataType;
    String length;
    String scale;
    /** Non-empty when the column is an auto-increment identity. */
    String identity;
    String defaultValue;
    boolean primaryKey;
}
