package FenreRo;

import java.io.InputStream;

/**
 * State-machine reader over an XmlReader context (see XmlHandler); a parse that recorded an
 * error fails with it.
 */
class XmlStateParser extends XmlHandler {
    protected XmlStateParser(XmlReader reader) {
        super(reader);
    }

    /** The xsi:type of the element just started, without its prefix. */
    protected String getTypeAttribute() {
        return getElementType();
    }

    @Override
    public void parse(InputStream in) throws DialectException {
        error = null;
        super.parse(in);
        if (!StringUtils.isEmpty(error)) {
            throw ErrorFactory.create(error);
        }
    }
}
