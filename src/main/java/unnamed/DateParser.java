package unnamed;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Parses dates in UTC with one pattern; text after the pattern's part is ignored. */
public final class DateParser {

    public final SimpleDateFormat format;

    public DateParser(String pattern) {
        format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static DateParser forPattern(String pattern) {
        return new DateParser(pattern);
    }

    public Date parse(String text) {
        return text == null ? null : format.parse(text, new ParsePosition(0));
    }
}
