/*
 * Bulk-loads a ResultSet into a SQL Server table by calling the JDBC driver's SQLServerBulkCopy
 * classes through reflection. initialize must run first, because it stores the connection context,
 * timeout and batch size and loads both classes. setTableName then resolves the name through that
 * context. Each writeToServer call builds a new bulk copy object, applies the options, table name
 * and column mappings, copies the rows and closes the object.
 */
package FenreRo;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Implements a bulk loader using SQLServerBulkCopy reflectively.
 */
class SqlServerBulkCopier implements BulkWriter {

	private String tableName;
	private ConnectionContext context;
	private ColumnMapping[] columnMappings;
	private int timeout;
	private int batchSize;
	private Class bulkCopyClass;
	private Class bulkCopyOptionsClass;

	public void initialize(ConnectionContext context, int timeout, int batchSize) throws Exception {

		this.context = context;
		this.timeout = timeout;
		this.batchSize = batchSize;

		// Using the connection's class loader finds the driver classes wherever the driver itself
		// was loaded; without a connection, this class's own loader is used instead.
		ClassLoader classLoader = null;

		// Attempt to get classloader from connection class.
		if (this.context != null && this.context.connection != null)
			classLoader = this.context.connection.getClass().getClassLoader();
		else
			classLoader = getClass().getClassLoader();

		if (classLoader == null)
			throw new DialectException("SQLServerDataAccess", "Unable to load SQLServerBulkCopy class.");

		bulkCopyClass = classLoader.loadClass("com.microsoft.sqlserver.jdbc.SQLServerBulkCopy");
		bulkCopyOptionsClass = classLoader.loadClass("com.microsoft.sqlserver.jdbc.SQLServerBulkCopyOptions");
	}

	@Override
	public void setTableName(TableName tableName) throws Exception {
		// Without a context the call does nothing, so the table name keeps its earlier value.
		if (this.context != null)
			this.tableName = this.context.resolveTableName(tableName);
	}

	@Override
	public void setColumnMappings(ColumnMapping[] columnMappings) {
		this.columnMappings = columnMappings;
	}

	@Override
	public ColumnMapping[] getColumnMappings() {
		return columnMappings;
	}

	@Override
	public String getTableName() throws Exception {
		return tableName;
	}

	@Override
	public void writeToServer(ResultSet resultSet) throws Exception {
		Object bulkCopy = null;
		Object bulkCopyOptions = null;

		// Nothing to do when the bulk copy classes have not been loaded.
		if (bulkCopyClass == null || bulkCopyOptionsClass == null) {
			return;
		}
		
		try {
			context.log(5, "Starting WriteToServer");
			
			bulkCopy = bulkCopyClass.getConstructor(Connection.class).newInstance(context.connection);

			// Set timeout and batch size
			bulkCopyOptions = bulkCopyOptionsClass.getConstructor().newInstance();
			bulkCopyOptionsClass.getMethod("setBulkCopyTimeout", int.class).invoke(bulkCopyOptions, this.timeout);
			bulkCopyOptionsClass.getMethod("setBatchSize", int.class).invoke(bulkCopyOptions, this.batchSize);

			bulkCopyClass.getMethod("setDestinationTableName", String.class).invoke(bulkCopy, this.tableName);
			// The parameter type comes from the options object's runtime class, which is the class
			// loaded in initialize.
			bulkCopyClass.getMethod("setBulkCopyOptions", bulkCopyOptions.getClass()).invoke(bulkCopy, bulkCopyOptions);

			if ((columnMappings != null) && (columnMappings.length > 0)) {
				for(int i=0; i<columnMappings.length; i++) {
					// Each mapping passes the same name as source and destination column, so the
					// result set's column names must match the table's.
					bulkCopyClass.getMethod("addColumnMapping", String.class, String.class).invoke(bulkCopy, columnMappings[i].getName(), columnMappings[i].getName());
				}
			}

			context.log(5, "Invoke WriteToServer");
			
			bulkCopyClass.getMethod("writeToServer", ResultSet.class).invoke(bulkCopy, resultSet);
			
		} catch (InvocationTargetException e) {
			context.log(1, "Invoke WriteToServer is failed. {0}", e.getTargetException().getMessage());
			// The driver's own exception is unwrapped and rethrown, so callers see it rather than
			// the reflection wrapper.
			throw (Exception)e.getTargetException();
			
		} finally {
			if (bulkCopy != null) {
				try {
					// Close failures are swallowed so that they cannot replace an exception thrown
					// by the copy itself.
					bulkCopyClass.getMethod("close").invoke(bulkCopy);
				} catch (Exception ex) {
				}
			}
		}
	}
}
