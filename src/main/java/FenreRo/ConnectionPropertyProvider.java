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
		String temp = null;
		if (name.equals(("_hashcode"))) temp=connection.getHashCodeString();
		else if (name.equalsIgnoreCase(("connectionobject"))) temp=connection.getConnectionObject();
		else if (name.equals(("_defaultlocation"))) {
			temp = connection.getProperty("Location");
			if (temp != null && temp.length() > 0) {
				if (temp.startsWith("file://")) 
					temp = StringUtils.fileUrlToPath(temp);
			} else {
				try {
					File f = new File(connection.getFilePath());
					temp = f.getParent();
				} catch (Exception e) {}
			}
		}
		else temp = connection.getProperty(name);
		if (null==temp) return null;

		Vector result = new Vector();
		result.add(temp);	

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
		if (name.startsWith("_") && !name.equals("_hashcode")) {
			connection.setProperty(name, (Object) value);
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
    	List x= connection.getPropertyNames();
    	x.add("connectionobject");
        return (String[]) x.toArray(new String[x.size()]);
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
