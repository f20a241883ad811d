package FenreRo;

/**
 * A function callable from a script: takes its parameters as text, gives its value as text.
 */
interface ScriptFunction {
    String evaluate(String[] parameters) throws DialectException;
}
