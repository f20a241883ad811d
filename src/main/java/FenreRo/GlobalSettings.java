package FenreRo;

/**
 * Process-wide switches.
 */
public class GlobalSettings {

    /** Lets deprecated hashes such as MD5 run; off unless the application turns it on. */
    public static volatile boolean allowInsecureHashes = false;
}
