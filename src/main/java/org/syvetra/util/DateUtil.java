package org.syvetra.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date conversion helpers. All conversions use the single application date pattern
 * {@link #getDatePattern()} ("dd/MM/yyyy"), the one that IssuesAction validates form dates
 * against and that IssueFilter writes into its query string.
 */
public final class DateUtil {

    private static final String DATE_PATTERN = "dd/MM/yyyy";

    private DateUtil() {
    }

    /**
     * @return the date pattern used for all form and query-string dates: "dd/MM/yyyy"
     */
    public static String getDatePattern() {
        return DATE_PATTERN;
    }

    /**
     * Formats a date with {@link #getDatePattern()}.
     *
     * @param date the date, may be null
     * @return the formatted date, or "" when date is null
     */
    public static String convertDateToString(Date date) {
        if (date == null) {
            return "";
        }
        // SimpleDateFormat is not thread-safe, so each call gets its own.
        return new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    /**
     * Parses a string written with {@link #getDatePattern()}. Parsing is strict (not lenient), so
     * "31/02/2009" is rejected rather than rolled over.
     *
     * @param strDate the text, such as "25/12/2009"
     * @return the date at the start of that day, or null when strDate is null
     * @throws ParseException when the text does not match the pattern
     */
    public static Date convertStringToDate(String strDate) throws ParseException {
        if (strDate == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        format.setLenient(false);
        return format.parse(strDate.trim());
    }
}
