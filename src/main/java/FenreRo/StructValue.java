package FenreRo;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.TimeZone;

/** A date-time value: an instant and whether it is shown in UTC or in the local time zone. */
class StructValue {

    private static final StructValue DEFAULT = new StructValue(0L, true);

    private final long time;
    private final boolean utc;

    StructValue(long time, boolean utc) {
        this.time = time;
        this.utc = utc;
    }

    /** The epoch, in UTC. */
    static StructValue getDefault() {
        return DEFAULT;
    }

    /**
     * Parses an ISO date or date-time ("T" or a space between them); one without an offset
     * is read in UTC or in the local time zone.
     */
    static StructValue parse(String text, boolean utc) throws DialectException {
        String s = text.trim().replace(' ', 'T');
        ZoneId zone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
        try {
            return new StructValue(OffsetDateTime.parse(s).toInstant().toEpochMilli(), utc);
        } catch (DateTimeParseException e) {
            // no offset given
        }
        try {
            return new StructValue(LocalDateTime.parse(s).atZone(zone).toInstant().toEpochMilli(), utc);
        } catch (DateTimeParseException e) {
            // no time given
        }
        try {
            return new StructValue(LocalDate.parse(s).atStartOfDay(zone).toInstant().toEpochMilli(), utc);
        } catch (DateTimeParseException e) {
            throw new DialectException("StructValue", "Invalid date value: " + text);
        }
    }

    /** Formats with a SimpleDateFormat pattern in this value's time zone. */
    String format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        return f.format(new Date(time));
    }

    @Override
    public String toString() {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS");
    }
}
