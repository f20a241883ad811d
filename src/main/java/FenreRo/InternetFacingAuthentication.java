package FenreRo;

/** The claims sign-in of an internet-facing organization: the same exchange, at the organization's own sign-in service. */
class InternetFacingAuthentication extends OnlineAuthentication {
}
