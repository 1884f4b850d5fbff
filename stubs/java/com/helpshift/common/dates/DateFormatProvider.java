// Stand-in for the Helpshift SDK (not served): date formatters by pattern and locale.
package com.helpshift.common.dates;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatProvider {
    public static SimpleDateFormat getFormatter(String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale);
    }
}
