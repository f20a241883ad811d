package FenreRo;

/**
 * 
 * MessageLogger, logs messages at different trace levels.
 */
public interface MessageLogger {

  /**
   * Log a message at the given level.
   * 
   * @param level trace level
   * @param message Message to be logged
   */
  public void logLevel(int level, String message);

  /**
   * Log a function entry.
   * 
   * @param method The method name in which the trace issued
   * @param message Message to be logged
   * @param nOperation operation code
   */
  public void logEntry(String method, String message, int nOperation);
  
  /**
   * Log an error.
   * 
   * @param method The method name in which the trace issued
   * @param message Message to be logged
   * @param nOperation operation code
   */
  public void logError(String method, String message, int nOperation);

  /**
   * Log general information.
   * 
   * @param method The method name in which the trace issued
   * @param message Message to be logged
   */
  public void logInfo(String method, String message);

  /**
   * Log debug data.
   * 
   * @param method The method name in which the trace issued
   * @param message Message to be logged
   */
  public void logDebug(String method, String message);
}
