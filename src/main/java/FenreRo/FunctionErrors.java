package FenreRo;

/**
 * Errors raised by script functions: the function's name is the error code.
 */
class FunctionErrors {

    static DialectException create(String function, String message, Object[] args) {
        return new DialectException(function, MessageFormatter.format(message, args));
    }
}
