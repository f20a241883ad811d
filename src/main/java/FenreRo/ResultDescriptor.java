package FenreRo;

/** Describes how the results of a statement are read: the database metadata, batched and appending. */
class ResultDescriptor {
    protected final JdbcDatabaseMetaData metaData;
    protected final boolean batched;
    protected final boolean appending;

    ResultDescriptor(JdbcDatabaseMetaData metaData, boolean batched, boolean appending) {
        this.metaData = metaData;
        this.batched = batched;
        this.appending = appending;
    }
}
