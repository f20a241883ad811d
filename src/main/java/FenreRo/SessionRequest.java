package FenreRo;

/** A request sent to a session: the operation asked for. */
class SessionRequest {

    private final String operation;

    SessionRequest(String operation) {
        this.operation = operation;
    }

    String getOperation() {
        return operation;
    }
}
