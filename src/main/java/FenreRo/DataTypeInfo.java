package FenreRo;

/** A parsed data type: its name and the arguments in parentheses. */
class DataTypeInfo {
    private final String typeName;
    private final String[] args;

    DataTypeInfo(String typeName, String[] args) {
        this.typeName = typeName;
        this.args = args;
    }

    String getTypeName() {
        return typeName;
    }

    String[] getArgs() {
        return args;
    }
}
