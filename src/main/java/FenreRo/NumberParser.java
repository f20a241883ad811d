package FenreRo;

/**
 * Parses the numeric parameters of script functions.
 */
class NumberParser {

    /** Parses text into result[0]; false if it is not a number. */
    static boolean tryParseFloat(String text, float[] result) {
        if (text == null) {
            return false;
        }
        try {
            result[0] = Float.parseFloat(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static void reportInvalidNumber(String function, String value) throws DialectException {
        throw FunctionErrors.create(function, "The value '{0}' is not a valid number.", new Object[] {value});
    }
}
