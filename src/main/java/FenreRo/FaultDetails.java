package FenreRo;

/** The outcome of an update answer: whether it succeeded, else its fault code and message. */
class FaultDetails {
    boolean succeeded;
    String faultCode;
    String faultMessage;
}
