/*
 * Stores a component's logging configuration and state, and forwards log calls to an optional
 * listener. The constructor checks the listener object: as a LogSink it receives logEntry and
 * logBytes, and as a LogObserver it receives logLine, logEvent, logWarning, logError, logCount and
 * logRange. One object can be both. File output goes through a LogWriter, and log level and
 * verification settings go to a DataVerifier. The constructor builds both around this instance.
 * getOrSetProperty exposes named settings as strings and hands unknown names to BaseSettings.
 */
package FenreRo;

import java.util.Vector;

public class LogSettings extends BaseSettings implements LogObserver, LogContext {
    public String applicationName = "";
    public String hostName = "";
    public String userId = "";
    public String logFormat = "";
    public String logPath = "";

    public String logExtension = "";
    public String logSubject = "";

    public String logHeader = "";

    public String instanceName = "";

    private String queueName = "";

    public String transactionId = "";
    private Vector pendingEntries = new Vector();
    private byte[] signature = LogSettings.EMPTY_BYTES;
    public byte[] payloadBytes = LogSettings.EMPTY_BYTES;

    public String logPrefix = "";
    private boolean timeStampEnabled = true;
    private boolean logEnabled = true;

    public String logSuffix = "";

    protected LogWriter logWriter = null;
    private byte[] encryptedPayload = LogSettings.EMPTY_BYTES;
    private String wrapperName = "";
    private String contextKey = "";
    private String sourceId = "";
    private LogBuffer buffer = new LogBuffer();
    private String altName = "";

    protected String timeStamp = "";
    protected byte[] receivedPayload = LogSettings.EMPTY_BYTES;

    private LogSink logSink = null;
    private LogObserver logListener = null;
    private DataVerifier dataVerifier = null;
    /**
     * Exposed for reading and writing through the TimeCFormat property.
     */
    private String timeFormat = "yyyyMMddHHmmss";
    private String timeQualifier = "";
    private boolean contentTypeInPayload = false;
    private boolean requireEncryption = false;
    private boolean requireSignature = false;
    /**
     * Set by logWarning; no method here clears it.
     */
    private boolean hasWarnings = false;
    /**
     * Set by logError; no method here clears it.
     */
    private boolean hasErrors = false;
    /**
     * These tokens are matched by substring against logOptions in shouldLog.
     */
    private static String OPTION_ALL = "all";
    private static String OPTION_STATUS = "status";
    private static String OPTION_ERRORS = "errors";
    private static String OPTION_REQUEST = "request";
    private static String OPTION_PAYLOAD = "payload";
    private static String OPTION_RECEIPT = "receipt";
    /**
     * The default "status,errors" means status lines are appended to the .log file until the
     * options change.
     */
    private String logOptions = OPTION_STATUS + "," + OPTION_ERRORS;


    /**
     * The listener may implement either interface, both, or neither. With neither, messages reach
     * only the log file and the flags.
     */
    public LogSettings(Object listener, Object componentContext) {
        super(componentContext);
        if (listener instanceof LogSink) {
            logSink = (LogSink) listener;
        }
        if (listener instanceof LogObserver) {
            logListener = (LogObserver) listener;
        }
        // Both helpers receive this instance, so they are built after the base constructor has
        // run.
        logWriter = new LogWriter(this);
        dataVerifier = new DataVerifier(this, componentContext);
    }

    public String getLogOptions() {
        return logOptions;
    }

    public void setLogOptions(String logOptions) {
        this.logOptions = logOptions;
    }

    /**
     * The check is a substring search on the raw comma-separated string, with no splitting. For
     * "errors,payload", shouldLog("payload") is true and shouldLog("status") is false. It is
     * case-sensitive, and only the LogOptions property lowercases its value first.
     */
    protected boolean shouldLog(String option) {
        return logOptions.indexOf(OPTION_ALL) != -1 || logOptions.indexOf(option) != -1;
    }


    public void writeLog(String log) throws DataWindowException {
        logWriter.write(log);
    }

    public void setLogSubject(String subject) throws DataWindowException {
        logSubject = subject;
    }

    public void setLogFormat(String logFormat) {
        this.logFormat = logFormat;
    }

    public boolean isRequireEncryption() {
        return requireEncryption;
    }

    public void setRequireEncryption(boolean required) {
        this.requireEncryption = required;
    }

    public boolean isRequireSignature() {
        return requireSignature;
    }

    public void setRequireSignature(boolean required) {
        this.requireSignature = required;
    }

    /**
     * The key is forwarded to the DataVerifier, and nothing is kept here.
     */
    public void setVerifyPayload(byte[] verifyKey) {
        dataVerifier.setVerifyKey(verifyKey);
    }

    public void setValidatePayload(byte[] validateKey) {
        dataVerifier.setValidateKey(validateKey);
    }

    public void setTimeStamp(String newTimeStamp) {
        // Stores the stamp and also re-enables stamping.
        timeStampEnabled = true;
        timeStamp = newTimeStamp;
    }

    public void setInstanceName(String name) {
        instanceName = name;
    }

    public void setTransactionId(String id) {
        transactionId = id;
    }

    /**
     * The file name is held by the LogWriter, not by this object.
     */
    public String getLogFilename() {
        return logWriter.getFilename();
    }

    public void setLogFilename(String newFilename) {
        logWriter.setFilename(newFilename);
    }


    @Override
    public int getLogLevel() {
        // The level is stored in the DataVerifier.
        return dataVerifier.getLogLevel();
    }

    @Override
    public void setLogLevel(int level) {
        dataVerifier.setLogLevel(level);
    }

    @Override
    public boolean appendProperty(StringBuffer stringBuffer, String token) {
        // Only the TransactionId token, in any case, is expanded. Returning false tells the caller
        // the token was not handled here.
        if (token.equalsIgnoreCase("TransactionId")) {
            stringBuffer.append(transactionId);
            return true;
        }
        return false;
    }

    @Override
    protected String getOrSetProperty(PropertyRequest propertyRequest) throws DataWindowException {
        // Reads return the current value as a string, for example "true" or "false" for flags.
        // Writes fall through to return an empty string. Unmatched names are handled by
        // BaseSettings.
        if (propertyRequest.isNamed("TimeCFormat")) {
            if (propertyRequest.isRead()) {
                return timeFormat;
            } else {
                timeFormat = propertyRequest.getValue();
            }
        } else if (propertyRequest.isNamed("TimeCQualifier")) {
            if (propertyRequest.isRead()) {
                return timeQualifier;
            } else {
                timeQualifier = propertyRequest.getValue();
            }
        } else if (propertyRequest.isNamed("LogFilename")) {
            if (propertyRequest.isRead()) {
                return getLogFilename();
            } else {
                setLogFilename(propertyRequest.getValue());
            }
        } else if (propertyRequest.isNamed("ContentTypeInPayload")) {
            if (propertyRequest.isRead()) {
                return "" + contentTypeInPayload;
            } else {
                contentTypeInPayload = propertyRequest.getBoolean();
            }
        } else if (propertyRequest.isNamed("VerifyHeaders")) {
            if (propertyRequest.isRead()) {
                return "" + dataVerifier.isVerifyHeaders();
            } else {
                dataVerifier.setVerifyHeaders(propertyRequest.getBoolean());
            }
        } else if (propertyRequest.isNamed("ValidatePGPParams")) {
            if (propertyRequest.isRead()) {
                return "" + dataVerifier.isValidatePGPParams();
            } else {
                dataVerifier.setValidatePGPParams(propertyRequest.getBoolean());
            }
        } else if (propertyRequest.isNamed("LogLevel")) {
            if (propertyRequest.isRead()) {
                return "" + getLogLevel();
            } else {
                setLogLevel(propertyRequest.getInt());
            }
        } else if (propertyRequest.isNamed("RequireEncryption")) {
            if (propertyRequest.isRead()) {
                return "" + isRequireEncryption();
            } else {
                setRequireEncryption(propertyRequest.getBoolean());
            }
        } else if (propertyRequest.isNamed("LogOptions")) {
            if (propertyRequest.isRead()) {
                return getLogOptions();
            } else {
                // Lowercased so the text matches the lowercase option tokens used by shouldLog.
                setLogOptions(propertyRequest.getText().toLowerCase());
            }
        } else if (propertyRequest.isNamed("RequireSignature")) {
            if (propertyRequest.isRead()) {
                return "" + isRequireSignature();
            } else {
                setRequireSignature(propertyRequest.getBoolean());
            }
        } else {
            return super.getOrSetProperty(propertyRequest);
        }
        return "";
    }

    @Override
    public void logLine(String message) {
        // The listener always receives the line, while the file copy depends on the status option.
        if (logListener != null) {
            logListener.logLine(message);
        }
        if (shouldLog(OPTION_STATUS)) {
            // Appended to the file with extension .log, with a line break added after each
            // message.
            logWriter.append(".log", message + LogFormat.LINE_BREAK);
        }
    }

    @Override
    public void logEvent(String category, String action, String type, String[] payloadHeaders) {
        if (logListener != null) {
            // Events are only forwarded, never written to a file here.
            logListener.logEvent(category, action, type, payloadHeaders);
        }
    }

    @Override
    public void logWarning(String message, String payloadId, String warningType) {
        if (logListener != null) {
            logListener.logWarning(message, payloadId, warningType);
        }
        // The flag is set whether or not a listener is present.
        hasWarnings = true;
    }

    @Override
    public void logError(String message, String payloadId, String address, String errorType) {
        if (logListener != null) {
            logListener.logError(message, payloadId, address, errorType);
        }
        // The flag is set whether or not a listener is present.
        hasErrors = true;
    }

    @Override
    public void logCount(String header, String category, int value) {
        if (logListener != null) {
            logListener.logCount(header, category, value);
        }
    }

    @Override
    public void logRange(long totalCount, int offset, int limit, boolean[] isEnd) {
        if (logListener != null) {
            logListener.logRange(totalCount, offset, limit, isEnd);
        }
    }

    @Override
    public void logEntry(int level, String message) {
        // Entries and byte dumps go only to a LogSink. Without one they are dropped.
        if (logSink != null) {
            logSink.logEntry(level, message);
        }
    }

    @Override
    public void logBytes(String label, byte[] data) {
        if (logSink != null) {
            logSink.logBytes(label, data);
        }
    }
}
