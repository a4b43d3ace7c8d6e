/*
 * Computes one date or time field value for a given moment, optionally under a per-call format key
 * that picks the locale and time zone. formatField resolves the key, moves the instant when the
 * input zone differs from the system default, and looks up or creates a cached CalendarEntry. It
 * then loads the instant into that entry's calendar and switches on the field's DataType ordinal
 * to read or format a single value. Cached calendars are mutable and reused, so each call changes
 * state seen by later calls that use the same key.
 */
package datetime.fields;

import android.icu.text.DateFormatSymbols;
import android.icu.text.DateTimePatternGenerator;
import android.icu.text.TimeZoneNames;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

import support.util.CalendarUtil;

import app.watch.face.data.core.DataType;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldKeyFactory;
import app.watch.face.data.core.FieldValue;
import com.example.datetime.fields.model.FormatKey;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

/**
 * Computes single date and time field values, keeping one calendar per format key.
 */

public class DateFieldFormatter {

  /**
   * Holds a locale, a calendar and DateFormatSymbols built from that same locale, so weekday,
   * month and AM/PM names match the calendar's locale.
   */
  public static class CalendarEntry {

    public final ULocale locale;
    public final Calendar calendar;
    public final DateFormatSymbols symbols;

    public CalendarEntry(ULocale locale, Calendar calendar) {
      this.locale   = locale;
      this.calendar = calendar;
      this.symbols  = new DateFormatSymbols(locale);
    }
  }

  /**
   * Maps each format key to its entry; an entry is created on first use and is not removed
   * anywhere in this class.
   */
  public Map<FormatKey, CalendarEntry> cache = new HashMap<>();

  /**
   * Built from this object's identity hash and three nulls, and used whenever a call passes no
   * format key.
   */
  public FormatKey defaultKey;
  public ULocale locale;
  public TimeZone timeZone;

  /**
   * The locale comes from the key's language and country, and the ICU calendar from the key's time
   * zone and that locale.
   */
  public final CalendarEntry createEntry(FormatKey key) {
    ULocale locale = CalendarUtil.localeOf(key.language, key.country);
    Calendar calendar = Calendar.getInstance(key.timeZone, locale);
    return new CalendarEntry(locale, calendar);
  }

  public DateFieldFormatter() {
    defaultKey = new FormatKey(System.identityHashCode(this), null, null, null);
    locale     = ULocale.getDefault();
    timeZone   = TimeZone.getDefault();
  }

  public FieldValue formatField(ZonedDateTime dateTime, FieldKey fieldKey, FormatKey formatKey) {
    FieldValue result = null;

    FormatKey key = formatKey;
    // A null format key falls back to defaultKey, so those calls share one cached entry.
    if (key == null) {
      key = defaultKey;
    }

    long instant = dateTime.toInstant().toEpochMilli();
    // For example, if defaultKey's zone is at +1h (3,600,000 ms) and the input zone is at -5h
    // (-18,000,000 ms), the adjustment is 21,600,000 ms, and the instant moves back six hours
    // before it is loaded into the calendar. Input already in the system default zone is left
    // unchanged.
    if (!dateTime.getZone().equals(ZoneId.systemDefault())) {
      TimeZone defaultZone  = defaultKey.timeZone;
      TimeZone dateTimeZone = TimeZone.getTimeZone(dateTime.getZone().getId());
      long adjustment = (long) defaultZone.getOffset(instant) - dateTimeZone.getOffset(instant);
      instant = instant - adjustment;
    }

    DataType dataType = FieldKeyFactory.dataTypeOf(fieldKey);
    // Read only by the time zone cases (47 to 51), which use the key's zone rather than the
    // calendar's fields.
    TimeZone zone = key.timeZone;

    CalendarEntry entry = cache.get(key);
    if (entry == null) {
      entry = createEntry(key);
      cache.put(key, entry);
    }
    ULocale locale = entry.locale;
    Calendar calendar = entry.calendar;
    // Must run before any field is read, because the calendar is shared and may still hold the
    // previous call's time.
    calendar.setTimeInMillis(instant);

    // cases are the ordinals of DataType
    switch (dataType.ordinal()) {

      // Ordinals with no case below leave result null.
      case 4:
        int second = calendar.get(Calendar.SECOND);
        result = new FieldValue(second);
        break;

      case 5:
        String secondPadded = String.format(locale.toLocale(), "%02d", calendar.get(Calendar.SECOND));
        result = new FieldValue(secondPadded);
        break;

      case 7:
        // For example, 30 minutes and 45 seconds gives 30 + 45/60 = 30.75.
        result = new FieldValue(calendar.get(Calendar.MINUTE) + (calendar.get(Calendar.SECOND) / 60f));
        break;

      case 8:
        int minute = calendar.get(Calendar.MINUTE);
        result = new FieldValue(minute);
        break;

      case 9:
        String minutePadded = String.format(locale.toLocale(), "%02d", calendar.get(Calendar.MINUTE));
        result = new FieldValue(minutePadded);
        break;

      case 10:
      // HOUR runs from 0 to 11, and 0 is shown as 12, so 00:05 and 12:05 both give "12".
      case 18:
        int hourPadded12Value = calendar.get(Calendar.HOUR);
        String hourPadded12 = String.format(locale.toLocale(), "%02d", hourPadded12Value == 0 ? 12 : hourPadded12Value);
        result = new FieldValue(hourPadded12);
        break;

      case 11:
        int hour12Fraction = calendar.get(Calendar.HOUR);
        // HOUR gives 0 to 11, so the result runs from 0 up to but not including 12. For example,
        // 15:30 gives 3 + 30/60 = 3.5.
        result = new FieldValue((hour12Fraction == 12 ? 0 : hour12Fraction) +
          (calendar.get(Calendar.MINUTE) / 60f));
        break;

      case 12:
        int hour12FractionFrom1 = calendar.get(Calendar.HOUR);
        // The 0 hour becomes 12, so 00:15 gives 12.25 and 13:45 gives 1.75.
        result = new FieldValue((hour12FractionFrom1 == 0 ? 12 : hour12FractionFrom1) +
          (calendar.get(Calendar.MINUTE) / 60f));
        break;

      case 13:
        int hour24Fraction = calendar.get(Calendar.HOUR_OF_DAY);
        result = new FieldValue((hour24Fraction == 24 ? 0 : hour24Fraction) +
          (calendar.get(Calendar.MINUTE) / 60f));
        break;

      case 14:
        int hour24FractionFrom1 = calendar.get(Calendar.HOUR_OF_DAY);
        // Midnight becomes 24, so 00:30 gives 24.5 rather than 0.5.
        result = new FieldValue((hour24FractionFrom1 == 0 ? 24 : hour24FractionFrom1) +
          (calendar.get(Calendar.MINUTE) / 60f));
        break;

      case 15:
        int hour12H = calendar.get(Calendar.HOUR);
        result = new FieldValue(hour12H == 12 ? 0 : hour12H);
        break;

      case 16:
        int hourPaddedPMValue = calendar.get(Calendar.HOUR);
        // This produces a two-digit 12-hour value from "00" to "11".
        String hourPaddedPM = String.format(locale.toLocale(), "%02d", hourPaddedPMValue == 12 ? 0 : hourPaddedPMValue);
        result = new FieldValue(hourPaddedPM);
        break;

      case 17:
        int hour12StartingAt1 = calendar.get(Calendar.HOUR);
        result = new FieldValue(hour12StartingAt1 == 0 ? 12 : hour12StartingAt1);
        break;

      case 19:
        int hourMilitary = calendar.get(Calendar.HOUR_OF_DAY);
        result = new FieldValue(hourMilitary == 24 ? 0 : hourMilitary);
        break;

      case 20:
        int hourPaddedMilitaryValue = calendar.get(Calendar.HOUR_OF_DAY);
        String hourPaddedMilitary = String.format(locale.toLocale(), "%02d", hourPaddedMilitaryValue == 24 ? 0 : hourPaddedMilitaryValue);
        result = new FieldValue(hourPaddedMilitary);
        break;

      case 21:
        int hour24StartingAt1 = calendar.get(Calendar.HOUR_OF_DAY);
        result = new FieldValue(hour24StartingAt1 == 0 ? 24 : hour24StartingAt1);
        break;

      case 22:
        int hourPadded24Value = calendar.get(Calendar.HOUR_OF_DAY);
        // Midnight is shown as "24", and other hours as two digits from "01" to "23".
        String hourPadded24 = String.format(locale.toLocale(), "%02d", hourPadded24Value == 0 ? 24 : hourPadded24Value);
        result = new FieldValue(hourPadded24);
        break;

      case 23:
        float jd = CalendarUtil.julianDay(calendar);
        result = new FieldValue(jd);
        break;

      case 24:
        // This is the same CalendarUtil value as case 23, minus one.
        float jdMinusOne = CalendarUtil.julianDay(calendar) - 1f;
        result = new FieldValue(jdMinusOne);
        break;

      case 25:
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        result = new FieldValue(day);
        break;

      case 26:
        String dayPadded = String.format(locale.toLocale(), "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        result = new FieldValue(dayPadded);
        break;

      case 27:
        int dayOfWeekInMonth = CalendarUtil.dayOfWeekInMonth(calendar);
        result = new FieldValue(dayOfWeekInMonth);
        break;

      case 28:
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        result = new FieldValue(dayOfYear);
        break;

      case 29:
        float weekOfYearFraction = CalendarUtil.weekOfYearFloat(calendar);
        result = new FieldValue(weekOfYearFraction);
        break;

      case 30:
        float monthOfYearFraction = CalendarUtil.monthOfYearFloat(calendar);
        result = new FieldValue(monthOfYearFraction);
        break;

      case 31:
        // For example, if monthOfYearFloat gives 6, the month portion is 0.5 and the year 2024
        // becomes 2024.5.
        float monthPortion = CalendarUtil.monthOfYearFloat(calendar) / 12f;
        result = new FieldValue(calendar.get(Calendar.YEAR) + monthPortion);
        break;

      case 32:
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        result = new FieldValue(dayOfWeek);
        break;

      case 33:
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, which matches ICU's weekday arrays
        // where index 0 is unused.
        String dayFull = entry.symbols.getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
        result = new FieldValue(dayFull);
        break;

      case 34:
        String dayShort = entry.symbols.getShortWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
        result = new FieldValue(dayShort);
        break;

      case 35:
        int quarterOfYear = CalendarUtil.quarterOfYear(calendar);
        result = new FieldValue(quarterOfYear);
        break;

      case 36:
        // MONTH is zero-based, so January (0) is reported as 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        result = new FieldValue(month);
        break;

      case 37:
        String monthPadded = String.format(locale.toLocale(), "%02d", calendar.get(Calendar.MONTH) + 1);
        result = new FieldValue(monthPadded);
        break;

      case 38:
        // Unlike the numeric month, the zero-based MONTH is used directly as the array index.
        String monthFull = entry.symbols.getMonths()[calendar.get(Calendar.MONTH)];
        result = new FieldValue(monthFull);
        break;

      case 39:
        String monthShort = entry.symbols.getShortMonths()[calendar.get(Calendar.MONTH)];
        result = new FieldValue(monthShort);
        break;

      case 40:
        int monthOfYear = CalendarUtil.monthOfYearInt(calendar);
        result = new FieldValue(monthOfYear);
        break;

      case 41:
        float yearPart = calendar.get(Calendar.YEAR) + CalendarUtil.monthOfYearInt(calendar) / 12f;
        result = new FieldValue(yearPart);
        break;

      case 42:
        int year = calendar.get(Calendar.YEAR);
        result = new FieldValue(year);
        break;

      case 43:
        // For example, 2024 gives "24" and 2005 gives "05".
        String yearShort = String.format(locale.toLocale(), "%02d", calendar.get(Calendar.YEAR) % 100);
        result = new FieldValue(yearShort);
        break;

      case 44:
        // ISO week numbering
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        int yearWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        result = new FieldValue(yearWeek);
        break;

      case 45:
        // ISO week numbering
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        int monthWeek = calendar.get(Calendar.WEEK_OF_MONTH);
        result = new FieldValue(monthWeek);
        break;

      case 47:
        // This reports whether the zone observes daylight time at all, not whether daylight time
        // is in effect at this instant.
        boolean dst = zone.useDaylightTime();
        result = new FieldValue(dst);
        break;

      case 48:
        // The zone ID is mapped to its canonical form first, and the tz database short standard
        // name is looked up for this instant and locale.
        String tzAbbreviation = TimeZoneNames.getTZDBInstance(locale)
          .getDisplayName(TimeZone.getCanonicalID(zone.getID()),
            TimeZoneNames.NameType.SHORT_STANDARD, instant);
        result = new FieldValue(tzAbbreviation);
        break;

      case 49:
        String tz = zone.getID();
        result = new FieldValue(tz);
        break;

      case 50:
        String tzLong = CalendarUtil.timeZoneName(zone, instant, false);
        result = new FieldValue(tzLong);
        break;

      case 51:
        String tzShort = CalendarUtil.timeZoneName(zone, instant, true);
        result = new FieldValue(tzShort);
        break;

      case 52:
        // The value is 0 for AM and 1 for PM.
        int amPm = calendar.get(Calendar.AM_PM);
        result = new FieldValue(amPm);
        break;

      case 53:
        // 1 when the AM/PM marker comes after the time, inverted for Hebrew
        int containsA = DateTimePatternGenerator.getInstance(locale).getBestPattern("hmma").startsWith("a") ? 1 : 0;
        int amPmFirst = locale.getLanguage().startsWith("he") ? containsA ^ 1 : containsA;
        result = new FieldValue(amPmFirst ^ 1);
        break;

      case 54:
        // AM_PM (0 or 1) indexes the locale's AM/PM strings from this entry's symbols.
        String amPmFull = entry.symbols.getAmPmStrings()[calendar.get(Calendar.AM_PM)];
        result = new FieldValue(amPmFull);
        break;
    }

    // The result is null when the ordinal has no matching case.
    return result;
  }
}
