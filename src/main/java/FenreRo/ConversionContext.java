package FenreRo;

/** Per-connection state a cached result row reads: the value converter. */
class ConversionContext {

    private final ValueConverter valueConverter;

    ConversionContext() {
        this(new ValueConverter());
    }

    ConversionContext(ValueConverter valueConverter) {
        this.valueConverter = valueConverter;
    }

    ValueConverter getValueConverter() {
        return valueConverter;
    }
}
