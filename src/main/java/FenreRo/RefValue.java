/*
 * Read-only java.sql.Ref holding a base type name and a value given at construction.
 * getBaseTypeName and the no-argument getObject return them, while the map-based getObject and
 * setObject always throw.
 */
package FenreRo;

import java.sql.Ref;
import java.sql.SQLException;
import java.util.Map;

class RefValue implements Ref {

	private Object value;
	private String baseTypeName;

	public RefValue(String baseTypeName, Object value) {
		this.value = value;
		this.baseTypeName = baseTypeName;
	}

	@Override
	public String getBaseTypeName() throws SQLException {
		return baseTypeName;
	}

	@Override
	public Object getObject(Map<String, Class<?>> map) throws SQLException {
		// No type mapping is applied here, so callers get the value only through the no-argument
		// getObject.
		throw SqlErrors.createException(MessageFormatter.format("getObject(String colName, Map<String>, Class<?> map) is not supported."));
	}

	@Override
	public Object getObject() throws SQLException {
		return value;
	}

	@Override
	public void setObject(Object o) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
