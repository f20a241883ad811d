package FenreRo;

/** Per-connection state a cached result row reads: the value converter. */
class ConnectionContext2 {

    private final ValueConverter valueConverter;

    ConnectionContext2() {
        this(new ValueConverter());
    }

    ConnectionContext2(ValueConverter valueConverter) {
        this.valueConverter = valueConverter;
    }

    ValueConverter getValueConverter() {
        return valueConverter;
    }
}
