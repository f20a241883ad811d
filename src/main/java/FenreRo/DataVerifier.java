package FenreRo;

/** The verification settings of a log settings object: keys, header and PGP checks, log level. */
class DataVerifier {
    private byte[] verifyKey = BaseSettings.EMPTY_BYTES;
    private byte[] validateKey = BaseSettings.EMPTY_BYTES;
    private boolean verifyHeaders;
    private boolean validatePGPParams;
    private int logLevel = 1;

    /** The settings and component context are the owner's; none is kept. */
    DataVerifier(LogSettings settings, Object componentContext) {
    }

    void setVerifyKey(byte[] verifyKey) {
        this.verifyKey = verifyKey;
    }

    void setValidateKey(byte[] validateKey) {
        this.validateKey = validateKey;
    }

    boolean isVerifyHeaders() {
        return verifyHeaders;
    }

    void setVerifyHeaders(boolean verifyHeaders) {
        this.verifyHeaders = verifyHeaders;
    }

    boolean isValidatePGPParams() {
        return validatePGPParams;
    }

    void setValidatePGPParams(boolean validatePGPParams) {
        this.validatePGPParams = validatePGPParams;
    }

    int getLogLevel() {
        return logLevel;
    }

    void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
