package FenreRo;

/**
 * The outcome of an update answer: whether it succeeded, else its fault code and message.
 * The parser writes succeeded/faultCode/faultMessage; readers read success/errorCode/errorMessage
 * (settle copies the former to the latter).
 */
class FaultDetails {
    boolean succeeded;
    String faultCode;
    String faultMessage;

    String success;
    String errorCode;
    String errorMessage;

    void settle() {
        success = String.valueOf(succeeded);
        errorCode = faultCode;
        errorMessage = faultMessage;
    }
}
