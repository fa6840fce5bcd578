package dvr.vallator.com.ait_wifi_lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creation times from the camera's file names, which carry the date as yyMMdd-HHmmss
 * (e.g. FILE170101-100000F.MP4), in the "yyyy-MM-dd HH:mm:ss" form the lists sort by.
 */
public class DateFormatter {
    private static final Pattern NAME_DATE = Pattern.compile("(\\d{6}-\\d{6})");

    /**
     * @throws ParseException when the name holds no date
     */
    public static String getTimeFromFileName(String name) throws ParseException {
        Matcher m = NAME_DATE.matcher(name == null ? "" : name);
        if (!m.find()) {
            throw new ParseException("no date in " + name, 0);
        }
        SimpleDateFormat in = new SimpleDateFormat("yyMMdd-HHmmss", Locale.US);
        in.setLenient(false);
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return out.format(in.parse(m.group(1)));
    }

    /**
     * Same as getTimeFromFileName, but null for a name without a date.
     */
    public static String formatFileDate(String name) {
        try {
            return getTimeFromFileName(name);
        } catch (ParseException e) {
            return null;
        }
    }
}
