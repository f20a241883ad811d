package FenreRo;

/**
 * Builds the package's checked exception from an error message.
 */
class ExceptionFactory {

    static ParseException create(ErrorMessage message) {
        return ExceptionWrapper.wrap(message);
    }
}
