package FenreRo;

/**
 * An error in a template tag, naming the file and line of the tag.
 */
class TemplateException extends LocatedException {

    TemplateException(String element, String message, Tag tag) {
        super(element, message, tag == null ? null : tag.context);
    }
}
