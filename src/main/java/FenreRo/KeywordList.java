package FenreRo;

/**
 * The names a configuration element may be written under.
 */
class KeywordList extends ElementNames {

    KeywordList(String... names) {
        super(names);
    }
}
