package FenreRo;

/**
 * Second nested part of a message: laid out as FirstPart, with its own type tag.
 */
class SecondPart extends FirstPart {

    SecondPart() {
        type = 2;
    }
}
