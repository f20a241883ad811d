package FenreRo;

/** A table named by an optional schema and a name. */
class EntityRef
{
    private final String schema;
    private final String name;

    EntityRef(String schema, String name)
    {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getName()
    {
        return name;
    }
}
