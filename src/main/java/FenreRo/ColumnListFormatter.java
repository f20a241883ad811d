package FenreRo;

public class ColumnListFormatter {
	
	public String formatColumnNames(ColumnSet refcols) throws DialectException {
		
		StringBuffer namelist = new StringBuffer(200);
		
		if (refcols instanceof TableColumns) {
			ColumnInfo[] cols = ((TableColumns)refcols).columns;
			
			for (ColumnInfo col : cols) {
				
				boolean include = false;
				
				if (col.isKey()) {

					include = true;
					
				} else if (col.isReference()) {
					
					// Include a reference only when it has no resolved target.
					ReferenceInfo ref = (ReferenceInfo)col.getReference();
					if (ref == null || ref.getReferencedTable() == null) {
						include = true;
					}

				}
				
				if (include) {
					if (namelist.length() > 0) {
						namelist.append(",");
					}
					
					namelist.append(col.getName());
				}
				
			} // for
		}
		
		return namelist.toString();
	}
}
