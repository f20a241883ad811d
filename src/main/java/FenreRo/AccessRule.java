package FenreRo;

/** Decides whether a session request is permitted. */
interface AccessRule {

    Decision check(SessionRequest request) throws Exception;
}
