package FenreRo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Utility class used to get data type information
 */
public class DataTypeTable
{
	/**
	 * Each row must be a Vector with one value per descriptor, in descriptor order. Rows are added
	 * in the order given.
	 */
	public static ResultTable buildTypeMetadata(ColumnDescriptor[] cols, Vector rows, QuerySession session)
	{			
		ColumnMetadata[] colTypes= new ColumnMetadata[cols.length];
		for (int i=0; i<cols.length; i++)
		{
			List properties = new ArrayList();
			properties.add("SystemDataType");
			// The name "SystemDataType" and its type name go into the property list as two
			// consecutive entries.
			properties.add(JdbcDatabaseMetaData.typeName(cols[i].sqlType));
		
			colTypes[i]=new ColumnMetadata(-1, "","",
					"",	"", cols[i].name, cols[i].name, cols[i].sqlType, 0,
					2000, 0, 0, false, false, false, true,
					true, false, false, null, null, properties);
		}
		TypeInfoTable  result = new TypeInfoTable(colTypes, session);
		
		for (int i=0; i<rows.size(); i++) {
			result.addRow(((Vector) rows.get(i)).toArray());
		}
		return result;
	}

	/**
	 * Column order for data type rows. Row values passed to buildTypeMetadata with these
	 * descriptors must follow it.
	 */
	public static final ColumnDescriptor dataTypeDescriptors[]={
		new ColumnDescriptor("TypeName", 255, Types.VARCHAR),
		new ColumnDescriptor("ProviderDbType", 255, Types.INTEGER),
		new ColumnDescriptor("ColumnSize", 255, Types.INTEGER),
		new ColumnDescriptor("CreateFormat", 255, Types.VARCHAR),
		new ColumnDescriptor("CreateParameters", 255, Types.VARCHAR),
		new ColumnDescriptor("DataType", 255, Types.VARCHAR),
		new ColumnDescriptor("IsFixedLength", 255, Types.BOOLEAN),
		new ColumnDescriptor("IsFixedPrecisionScale", 255, Types.BOOLEAN),
		new ColumnDescriptor("MaximumScale", 255, Types.INTEGER),
		new ColumnDescriptor("MinimumScale", 255, Types.INTEGER)};
}
