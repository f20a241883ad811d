package FenreRo;

/** Backs up a table by renaming it and renames it back on restore. */
class TableBackupStep extends TableBackupStrategy
{
  /**
   * State 1 allows backup and state 2 allows restore. Each successful step switches to the other,
   * so calls must alternate.
   */
  private boolean retainTable;

  public TableBackupStep( JdbcDatabaseMetaData jdbcDatabaseMetaData, boolean retainTable, JobLog progress )
  {
    super( jdbcDatabaseMetaData, retainTable, progress );
    this.retainTable = retainTable;
  }

  /** Step 1. Backup the destination table by renaming it to the backup name. */
  @Override
  public void backup( EntityRef tableName, ColumnFlags columnFlags ) throws Exception
  {
    // A second backup without a restore in between does nothing.
    if( !isState( 1 ) )
      return;

    EntityRef backupTableName = getBackupTable( tableName );

    // Read before begin so the finally block can reset it after either commit or rollback.
    boolean autoCommit = database.isAutoCommit();
    try
    {
      TableOperations.begin( database, true, retainTable, log );

      try
      {
        // First try to delete the table
        TableOperations.dropTable( database, backupTableName );
      }
      catch( Exception dropException )
      {
        // Ignore drop failures.
        if( log != null )
        {
          log.log( 5, LogContext.DATABASE.forProduct( database.getProductName() ), () -> StringUtil.format( "Unable to drop the table '{0}' for backup. Error: {1}", true, new Object[]{ tableName.getName(), StringUtil.getMessageText( dropException ) } ) );
        }
      }

      try
      {
        // A failed drop is only logged, so the rename still runs.
        beforeRename();
        TableOperations.renameTable( database, tableName, backupTableName );

        // State is already 2 when commit runs. A failing commit rolls back but leaves state at 2.
        state = 2;  // rename succeeded. This is how the restore would know whether it needs to rename or not.
      }
      catch( Exception renameException )
      {
        if( log != null )
        {
          log.log( 2, LogContext.DATABASE.forProduct( database.getProductName() ).withSuffix( "[Insert Temporary Table Mode]" ), () -> StringUtil.format( "Unable to rename the table '{0}' for backup. Error: {1}", true, new Object[]{ tableName.getName(), StringUtil.getMessageText( renameException ) } ) );
        }

        throw renameException;
      }

      // Now commit the two operations up to this point (drop and rename)
      TableOperations.commit( database, true, retainTable, log );
    }
    catch( Exception ex )
    {
      // Roll back on any failure.
      TableOperations.rollback( database, true, retainTable, log, ex );
      throw ex;
    }
    finally
    {
      TableOperations.restoreState( database, autoCommit  );
    }
  }

  /** Step 2. Restore the backup to its original context. Note, this will only run if the Step1 was executed. */
  @Override
  public void restore( EntityRef tableName ) throws Exception
  {
    // Runs only after a rename in backup has set state 2.
    if( !isState( 2 ) )
      return;

    boolean autoCommit = database.isAutoCommit();
    try
    {
      // Unlike backup, a failed drop here aborts the restore and rolls back.
      TableOperations.begin( database, true, retainTable, log );

      try
      {
        // First try to delete the table
        TableOperations.dropTable( database, tableName );
      }
      catch( Exception ex )
      {
        if( log != null )
        {
          log.log( 5, LogContext.DATABASE.forProduct( database.getProductName() ), () -> StringUtil.format( "Unable to drop the table '{0}' for restoration. Error: {1}", true, new Object[]{ tableName.getName(), StringUtil.getMessageText( ex ) } ) );
        }

        throw ex;
      }

      EntityRef backupTableName = getBackupTable( tableName );

      try
      {
        TableOperations.renameTable( database, backupTableName, tableName );

        // move succeeded
        state = 1;
      }
      catch( Exception ex )
      {
        if( log != null )
        {
          log.log( 2, LogContext.DATABASE.forProduct( database.getProductName() ), () -> StringUtil.format( "Unable to rename the backup table back to the table '{0}' for restoration. Error: {1}", true, new Object[]{ tableName.getName(), StringUtil.getMessageText( ex ) } ) );
        }

        throw ex;
      }

      // Now commit the two operations up to this point (drop and rename)
      TableOperations.commit( database, true, retainTable, log );
    }
    catch( Exception ex )
    {
      // Roll back on any failure.
      TableOperations.rollback( database, true, retainTable, log, ex );
      throw ex;
    }
    finally
    {
      TableOperations.restoreState( database, autoCommit  );
    }
  }
}
