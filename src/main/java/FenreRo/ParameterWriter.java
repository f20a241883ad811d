/*
 * Declares void callbacks that receive catalog, column, procedure and parameter details one call
 * at a time, so implementations must store what they are given, since none of these calls returns
 * anything.
 */
package FenreRo;

public interface ParameterWriter {   
    public void setCatalog(int sType, String pcatalog);
    /**
     * Nullability arrives as a boolean, but autoincrement arrives as a byte array and column size
     * as a String, so implementations must interpret those forms themselves.
     */
    public void addColumn(int sType, String catalog, int sqlDataType, 
            String schema, String table, String column, String typeName, 
            boolean IsNullable, byte[] IsAutoincrement, 
            String columnSize, int scale);
    public void addParameter(String pkey, int psq, int psType, String ptype);
    public void updateParameter(String ptype, int psq, int psType, String pname);
    public void addProcedure(String key, int sq, String pcalog);
    /**
     * Binary variants add a byte array and a boolean array to the string arguments; the interface
     * fixes no length or meaning for either.
     */
    public void addBinaryParameter(String param_, int index, byte[] key, 
            String pname, String pcatalog, String paramName, boolean [] param);
    public void updateBinaryParameter(String key, int sq, byte[] procedure, 
            String pcatalog, String ptype, String paramName, boolean [] param);
    public void updateProcedure(String ptype, int psq, String pname);
}
