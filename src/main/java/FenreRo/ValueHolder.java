package FenreRo;

import java.util.Date;
import java.time.temporal.Temporal;

/** A value in a query (a literal or a bound parameter), readable as text. */
class ValueHolder
{
    private final Object value;

    ValueHolder(Object value)
    {
        this.value = value;
    }

    public Object getObject()
    {
        return value;
    }

    public ValueType getType()
    {
        if (value == null)
            return ValueType.NULL;
        if (value instanceof String || value instanceof Character)
            return ValueType.STRING;
        if (value instanceof Boolean)
            return ValueType.BOOLEAN;
        if (value instanceof Number)
            return ValueType.NUMBER;
        if (value instanceof Date || value instanceof Temporal)
            return ValueType.DATETIME;
        if (value instanceof byte[])
            return ValueType.BINARY;
        return ValueType.UNKNOWN;
    }

    /** The value as text, or {@code defaultValue} when it is null. */
    public String asString(String defaultValue)
    {
        return value == null ? defaultValue : String.valueOf(value);
    }
}
