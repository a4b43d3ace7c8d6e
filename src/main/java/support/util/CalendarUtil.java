/*
 * Stateless static helpers used across the watch face: number and text tests, java.util.Formatter
 * conversion groups, fractional ICU calendar fields, locale matching, private preferences and arc
 * construction. The float calendar helpers build on dayFraction, which counts only hours and
 * minutes, so their values step once a minute.
 */
package support.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

import app.watch.face.geometry.ArcAngles;
import app.watch.face.geometry.ArcDirection;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Static helpers shared across the watch face: numbers, texts, calendar fields, locales,
 * preferences and geometry.
 */
public final class CalendarUtil {

    public static float clamp(float value, float min, float max) {
        // If min exceeds max the result is min: clamp(5, 10, 0) gives max(10, min(0, 5)) = 10.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The translation part of a matrix.
     */
    public static PointF getTranslation(Matrix matrix) {
        // getValues fills the nine row-major entries; only the two translation entries are read,
        // so scale and rotation are ignored.
        float[] values = new float[9];
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /**
     * A number as plain text without a needless fraction: 12.0 gives "12", 12.5 gives "12.5".
     */
    public static String formatNumber(float value) {
        // NaN and infinities are returned as their String.valueOf text, because the BigDecimal
        // constructor would throw NumberFormatException on them.
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return String.valueOf(value);
        }
        // Going through Float.toString keeps the short decimal form, so 0.1f stays 0.1, and
        // toPlainString avoids exponents: 1.0E10 becomes 10000000000.
        return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
    }

    /**
     * True when the text is a number with a decimal part ("12.5", "-3.0"), so a counted value
     * keeps its fraction.
     */
    public static boolean hasDecimal(String value) {
        // Digits are required on both sides of the dot, so "12", "12.", ".5" and "+1.5" all give
        // false.
        return value != null && value.matches("-?\\d+\\.\\d+");
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * True for a plain decimal number such as "3", "-2.5".
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    // java.util.Formatter conversion families

    public static boolean isGeneralConversion(char c) {
        return c == 'b' || c == 'B' || c == 'h' || c == 'H' || c == 's' || c == 'S';
    }

    public static boolean isIntegerConversion(char c) {
        return c == 'd' || c == 'o' || c == 'x' || c == 'X';
    }

    public static boolean isFloatConversion(char c) {
        return c == 'e' || c == 'E' || c == 'f' || c == 'g' || c == 'G' || c == 'a' || c == 'A';
    }

    public static boolean isTextConversion(char c) {
        // These two take no argument; characters outside all four groups, such as 'c' or 't',
        // match none of them.
        return c == '%' || c == 'n';
    }

    // calendar fields

    /**
     * The local julian day number: one whole number per calendar date, changing at midnight.
     */
    public static float julianDay(Calendar calendar) {
        // The int field fits a float exactly, since current day numbers are far below 2^24.
        return calendar.get(Calendar.JULIAN_DAY);
    }

    public static int dayOfWeekInMonth(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
    }

    /**
     * Week of year plus the part of the week gone by.
     */
    public static float weekOfYearFloat(Calendar calendar) {
        // Days since the first day of the week; adding 7 keeps it non-negative, e.g. Sunday (1)
        // with a Monday (2) start gives (1 - 2 + 7) % 7 = 6.
        int dayInWeek = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        // Week 10, Wednesday with a Sunday start, at noon: 10 + (3 + 0.5) / 7 = 10.5.
        return calendar.get(Calendar.WEEK_OF_YEAR) + (dayInWeek + dayFraction(calendar)) / 7f;
    }

    /**
     * Zero-based month plus the part of the month gone by (0 to 12).
     */
    public static float monthOfYearFloat(Calendar calendar) {
        // Divides by the length of this month, so 16 March at 06:00 gives 2 + (15 + 0.25) / 31 ≈
        // 2.49.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return calendar.get(Calendar.MONTH)
                + (calendar.get(Calendar.DAY_OF_MONTH) - 1 + dayFraction(calendar)) / days;
    }

    /**
     * Zero-based month (0 to 11).
     */
    public static int monthOfYearInt(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    public static int quarterOfYear(Calendar calendar) {
        return calendar.get(Calendar.MONTH) / 3 + 1;
    }

    static float dayFraction(Calendar calendar) {
        // Seconds are ignored and every day counts as 1440 minutes, so 18:30 gives 1110 / 1440 ≈
        // 0.77; the float divisor avoids integer division.
        return (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) / 1440f;
    }

    /**
     * The zone's long or short display name at that instant (daylight name while in daylight
     * time), in the default locale.
     */
    public static String timeZoneName(TimeZone zone, long instant, boolean shortName) {
        // Daylight is tested at the given instant, not at the current time.
        boolean daylight = zone.inDaylightTime(new Date(instant));
        return zone.getDisplayName(daylight, shortName ? TimeZone.SHORT : TimeZone.LONG, ULocale.getDefault());
    }

    // locales

    /**
     * The locale of a language and country; a null language means the default locale.
     */
    public static ULocale localeOf(String language, String country) {
        if (language == null) {
            return ULocale.getDefault();
        }
        return new ULocale(language, country == null ? "" : country);
    }

    /**
     * The locale a text shows in: with no tags, the system locale; otherwise the tag matching the
     * system locale (the full tag first, then its language), else the default tag, else the
     * system locale.
     */
    public static ULocale resolveLocale(List<String> tags, String defaultTag) {
        ULocale system = ULocale.getDefault();
        if (tags == null || tags.isEmpty()) {
            return system;
        }
        for (String tag : tags) {
            // A tag may be a BCP 47 tag or an underscore ICU id, so both parsings are compared; an
            // exact match returns the system locale itself.
            if (ULocale.forLanguageTag(tag).equals(system) || new ULocale(tag).equals(system)) {
                return system;
            }
        }
        for (String tag : tags) {
            // Second pass: the first tag sharing the system language wins with its own region, so
            // a system en_GB with tags [fr, en-US] gives en_US.
            ULocale locale = tag.contains("-") ? ULocale.forLanguageTag(tag) : new ULocale(tag);
            if (locale.getLanguage().equals(system.getLanguage())) {
                return locale;
            }
        }
        if (isNotEmpty(defaultTag)) {
            return defaultTag.contains("-") ? ULocale.forLanguageTag(defaultTag) : new ULocale(defaultTag);
        }
        return system;
    }

    // preferences

    public static SharedPreferences getPreferences(Context context, String name) {
        return context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String name, String key, long value) {
        SharedPreferences pref = getPreferences(context, name);
        if (pref != null) {
            // apply updates memory at once and writes to disk in the background, without reporting
            // success.
            pref.edit().putLong(key, value).apply();
        }
    }

    // geometry

    /**
     * The arc from start to end (degrees) running in the given direction.
     */
    public static ArcAngles toArcAngles(float startAngle, float endAngle, ArcDirection direction) {
        return new ArcAngles(startAngle, endAngle, direction);
    }
}
