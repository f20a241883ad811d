package FenreRo;

public class RedshiftColumnDefinitionBuilder extends PostgreSqlDialect {

	@Override
	public String getColumnDefinitionSql(ColumnDefinition col) throws Exception {
		StringBuilder coldef = new StringBuilder();
		
		// The name of the column.
		coldef.append(identifierFormatter.format(escapeQuotes(col.name, "\"", "\"")));

		// Columns without an identity setting use their declared type.
		if (StringUtils.isEmpty(col.identity)) {
		
			coldef.append(" ").append(DataTypeUtils.getTypeSql(col.dataType, col.length, col.scale));
			
		} else {
			
			if (StringUtils.equalsIgnoreCase(col.dataType, "integer")) {
				coldef.append(" INTEGER IDENTITY(1,1)");
			} else if (StringUtils.equalsIgnoreCase(col.dataType, "bigint")) {
				coldef.append(" BIGINT IDENTITY(1,1)");
			} else {
				throw new DialectException("RedshiftDialect", "The datatype \"" + col.dataType + "\" does not support auto increment.");
			}
			
		}

		if (!StringUtils.isEmpty(col.defaultValue)) coldef.append(" DEFAULT ").append(col.defaultValue);
		
		return coldef.toString();
	}
	
}
