package FenreRo;

import java.io.File;
import java.util.List;
import java.util.Vector;

/** This class provides the values of connection properties */
public class ConnectionPropertyProvider implements PropertyProvider
{
    
    ConnectionInfo connection;
    
    public ConnectionPropertyProvider(ConnectionInfo ci)
    {
        connection= ci;
    }
    
    /**
     * Returns the value of a property, or null if it has none
     * @param name name of the property to get 
     */
    @Override
    public Vector getValues(String name) 
    {
		String value = null;
		// "_hashcode" and "_defaultlocation" match case-sensitively, but "connectionobject"
		// matches in any case. Every other name is read straight from the connection's properties.
		if (name.equals(("_hashcode"))) value=connection.getHashCodeString();
		else if (name.equalsIgnoreCase(("connectionobject"))) value=connection.getConnectionObject();
		else if (name.equals(("_defaultlocation"))) {
			value = connection.getProperty("Location");
			if (value != null && value.length() > 0) {
				if (value.startsWith("file://")) 
					value = StringUtils.fileUrlToPath(value);
			} else {
				// With no Location, fall back to the folder of the connection file. Any exception
				// here leaves value null.
				try {
					File f = new File(connection.getFilePath());
					value = f.getParent();
				} catch (Exception e) {}
			}
		}
		else value = connection.getProperty(name);
		// Null means the property has no value. Otherwise the result is a one-element Vector.
		if (null==value) return null;

		Vector result = new Vector();
		result.add(value);	

		return result;
    }
    
    /**
     * Allows setting of properties on the provider. Only names starting with
     *  an underscore, other than _hashcode, may be set.
     * @param name
     * @param value
     * @return the new property value, or null if the property was not set
     */
	@Override
	public String setInternalValue(String name, String value) {
		// "_hashcode" is refused because getValues never reads it from the stored properties.
		if (name.startsWith("_") && !name.equals("_hashcode")) {
			connection.setProperty(name, value);
			return value;
		} else {
			return null;
		}
	}
    
    /**
     * Get the names of the values
     */
    @Override
    public String[] getPropertyNames() 
    {
    	List names= connection.getPropertyNames();
    	// connectionobject is listed because getValues resolves it apart from the stored
    	// properties.
    	names.add("connectionobject");
        return (String[]) names.toArray(new String[names.size()]);
    }
    
    /**
     * Get the key name of the provider group
     */
    @Override
    public String getKeyName() 
    {
        return ("_connection");
    }   
}
