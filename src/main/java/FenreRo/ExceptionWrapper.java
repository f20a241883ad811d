package FenreRo;

/**
 * Turns causes, faults and error messages into the package's checked exception.
 */
class ExceptionWrapper {

    static final String SESSION_EXPIRED = "The session has expired. Please sign in again.";
    static final String AZURE_AD_EXPIRED = "The Azure AD access token has expired. Please get a new token.";

    static ParseException wrap(Throwable cause) {
        if (cause instanceof ParseException) {
            return (ParseException) cause;
        }
        if (cause instanceof DialectException) {
            ParseException e = new ParseException(((DialectException) cause).getCode(), cause.getMessage());
            e.initCause(cause);
            return e;
        }
        return new ParseException(StringUtils.getMessageText(cause), cause);
    }

    static ParseException wrap(ErrorMessage message) {
        return new ParseException(message.text);
    }

    static ParseException wrapSessionExpired(ServiceFault fault, Throwable cause) {
        return new ParseException(StringUtils.isEmpty(fault.getMessage()) ? SESSION_EXPIRED : fault.getMessage(), cause);
    }

    static ParseException wrapAzureAdExpired(ServiceFault fault, Throwable cause) {
        return new ParseException(StringUtils.isEmpty(fault.getMessage()) ? AZURE_AD_EXPIRED : fault.getMessage(), cause);
    }

    static String messageOf(Throwable t) {
        return t == null ? null : t.getMessage();
    }
}
