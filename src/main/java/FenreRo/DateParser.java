package FenreRo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A date/time value read from text: ISO forms ("2024-01-31", "2024-01-31 10:00:00",
 * "2024-01-31T10:00:00.5Z", with or without an offset). Without an offset the value is local time.
 */
class DateParser {
    private final ZonedDateTime value;

    private DateParser(ZonedDateTime value) {
        this.value = value;
    }

    /** Parses the text; utcWhenNoZone reads a value without an offset as UTC rather than local time. */
    static DateParser parse(String text, boolean utcWhenNoZone, boolean allowDateOnly) throws DialectException {
        String s = text.trim().replace(' ', 'T');
        ZoneId zone = utcWhenNoZone ? ZoneOffset.UTC : ZoneId.systemDefault();
        try {
            if (s.length() <= 10) {
                if (!allowDateOnly) {
                    throw ErrorFactory.create("{0} has no time.", text);
                }
                return new DateParser(LocalDate.parse(s).atStartOfDay(zone));
            }
            if (s.endsWith("Z") || s.matches(".*[+-]\\d\\d:?\\d\\d$")) {
                return new DateParser(OffsetDateTime.parse(s.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toZonedDateTime());
            }
            return new DateParser(LocalDateTime.parse(s).atZone(zone));
        } catch (DateTimeParseException e) {
            throw ErrorFactory.create("{0} could not be parsed to a datetime.", text);
        }
    }

    /** Formats with a pattern ("fff" = milliseconds), in UTC or in local time. */
    String format(String pattern, boolean utc) {
        ZonedDateTime t = value.withZoneSameInstant(utc ? ZoneOffset.UTC : ZoneId.systemDefault());
        return DateTimeFormatter.ofPattern(pattern.replace("fff", "SSS")).format(t);
    }
}
