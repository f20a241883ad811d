package FenreRo;

/** An output record of an operation; getRow gives its values as a record row. */
class ResultPropertyBag extends PropertyBag {

    /** A copy of the record's values as a row. */
    public Row getRow() {
        Row row = new Row();
        String[] names = getNames();
        for (int i = 0; i < names.length; i++) {
            row.addValue(names[i], values.get(i));
        }
        return row;
    }

    /** A response record readable as a DataRow. */
    static class Row extends ResponseRecord implements DataRow {
        @Override
        public String getValue(String name) {
            return super.getValue(name);
        }

        @Override
        public String getString(String name) {
            return getValue(name);
        }

        @Override
        public int getCount(String name) {
            java.util.Vector v = getValues(name, true);
            return v == null ? 0 : v.size();
        }
    }
}
