package FenreRo;

/** Base of the ways to keep a copy of a destination table while it is reloaded. */
abstract class TableBackupStrategy
{
    static final String BACKUP_SUFFIX = "_backup";

    protected final JdbcDatabaseMetaData database;
    protected final JobLog log;
    /** 1: nothing backed up yet, 2: the table is held under its backup name. */
    protected int state = 1;

    protected TableBackupStrategy(JdbcDatabaseMetaData database, boolean retainTable, JobLog log)
    {
        this.database = database;
        this.log = log;
    }

    public abstract void backup(EntityRef tableName, ColumnFlags columnFlags) throws Exception;

    public abstract void restore(EntityRef tableName) throws Exception;

    protected boolean isState(int value)
    {
        return state == value;
    }

    protected EntityRef getBackupTable(EntityRef tableName)
    {
        return new EntityRef(tableName.getSchema(), tableName.getName() + BACKUP_SUFFIX);
    }

    /** Hook run just before the table is renamed; nothing to do by default. */
    protected void beforeRename() throws Exception
    {
    }
}
