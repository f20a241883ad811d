package FenreRo;

/**
 * A script element that checks the records of a validation context.
 */
interface Validatable {
    void validate(ValidationContext vc) throws ParseException;
}
