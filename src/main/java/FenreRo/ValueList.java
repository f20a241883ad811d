package FenreRo;

import java.util.List;

/** The value list of IN (...). */
class ValueList extends Expression {
    private final List<Expression> values;

    ValueList(List<Expression> values) {
        this.values = values;
    }

    List<Expression> getValues() {
        return values;
    }
}
