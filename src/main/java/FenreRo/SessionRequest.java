package FenreRo;

/** A request sent to a session. */
class SessionRequest {
}
