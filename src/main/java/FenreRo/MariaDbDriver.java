package FenreRo;

/**
 * Provides the driver class name for the MariaDB JDBC driver.
 */
class MariaDbDriver extends DriverDescriptor 
{
  @Override
  public String getDriverClassName(){
    return "cdata.jdbc.mariadb.MariaDBDriver";
  }
  
  @Override
  public ConnectionProvider newInstance()
  {
    // Each call builds a fresh descriptor rather than returning this one.
    return new MariaDbDriver();
  }
}
