/*
 * Holds one cached row of column values and returns them converted to a requested SQL type by the
 * ConversionContext's ValueConverter. nullFlags mirrors values so that null checks need no
 * conversion, and setValue keeps the two in step.
 */
package FenreRo;

import java.sql.Types;

class ResultSetCacheRow 
{
    public ResultSetCacheRow(
            ConversionContext context,
            Object[] values) 
    {
        this.context = context;
        this.values = values;
        // The row keeps the caller's array rather than a copy; the loop writes each value back
        // through setValue only to fill nullFlags.
        this.nullFlags = new byte[values.length];
        for (int i = 0; i < values.length; i++)
        {
            this.setValue(i, values[i]);
        }
    }
    
    /**
     * Indexes are zero-based; an out-of-range index reports not-null instead of failing, unlike
     * getValue.
     */
    public boolean isNull(int index)
    {
        if (index <= -1 || index >= nullFlags.length)
        {
            return false;
        }
        return (nullFlags[index] == 1);
    }
    
    public Object getValue(int index, int sqlType) 
    throws Exception
    {
        Object o = null;
        if (index <= -1 || index >= nullFlags.length) 
        {
            throw new DialectException(
                    "ResultSetCacheRow",
                    MessageFormatter.format("Index out of range: The index must be between 1 and {0}.", nullFlags.length)); 
        } 
        else 
        {
            o = values[index];
            // Null values and type code -99 return the stored object unconverted, as do SQL types
            // with no case below.
            if (o == null || sqlType == -99)
            {
                return o;
            }
            ValueConverter converter = this.context.getValueConverter();
            switch (sqlType)
            {
            case Types.TINYINT:     return converter.toByte(o, (byte) 0);
            case Types.BIGINT:      return converter.toLong(o, 0L);
            case Types.INTEGER:     return converter.toInt(o, 0);
            case Types.SMALLINT:    return converter.toShort(o, (short) 0);
            case Types.FLOAT:       return converter.toFloat(o, 0.0f);
            case Types.DOUBLE:      return converter.toDouble(o, 0.0);
            case Types.BOOLEAN:     return converter.toBoolean(o, false); // Boolean
            case Types.VARCHAR:     return converter.toString(o, null); // String
            case Types.DATE:        return converter.toDate(o, null); // Date
            }
        }
        return o;
    }
    
    /**
     * Indexes outside 0 to length-1 are ignored without error.
     */
    public void setValue(int index, Object value)
    {
        if (-1 < index && index < this.values.length)
        {
            this.values[index] = value;
            this.nullFlags[index] = (byte) (value == null ? 1 : 0);
        }
    }
    
    private Object[] values;
    private byte[] nullFlags;
    private ConversionContext context;
}
