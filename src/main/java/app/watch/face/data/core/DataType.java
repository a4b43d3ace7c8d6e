/*
 * Field types sit in three ordinal ranges: time types below TIME_MAX, then the health and language
 * ranges, each bounded by a root and a *_MAX sentinel. isTime depends on ordinal order alone, so
 * inserting a constant before TIME_MAX shifts every later time ordinal and changes what
 * DateFieldFormatter computes for it.
 */
package app.watch.face.data.core;

/**
 * Every data field a watch face can follow. The time entries sit at the ordinals that
 * DateFieldFormatter's cases compute (its switch runs on ordinal()), so their order must not
 * change. Each model family runs from its root type to its *_MAX type; a model serves the types
 * strictly between the two.
 */
public enum DataType {
    // time (ordinals 0 to 55; entries without a DateFieldFormatter case yield no value)
    TIME,                       // 0
    TIME_MILLIS,                // 1
    MILLISECOND,                // 2
    SECOND_FLOAT,               // 3
    SECOND,                     // 4
    SECOND_Z,                   // 5
    SECOND_MILLIS,              // 6
    MINUTE_FLOAT,               // 7
    MINUTE,                     // 8
    MINUTE_Z,                   // 9
    HOUR_Z,                     // 10 (same as HOUR_1_12_Z)
    HOUR_0_11_FLOAT,            // 11
    HOUR_1_12_FLOAT,            // 12
    HOUR_0_23_FLOAT,            // 13
    HOUR_1_24_FLOAT,            // 14
    HOUR_0_11,                  // 15
    HOUR_0_11_Z,                // 16
    HOUR_1_12,                  // 17
    HOUR_1_12_Z,                // 18
    HOUR_0_23,                  // 19
    HOUR_0_23_Z,                // 20
    HOUR_1_24,                  // 21
    HOUR_1_24_Z,                // 22
    YEAR_MONTH_DAY,             // 23 the julian day number: one number per calendar date
    YEAR_MONTH_DAY_PREVIOUS,    // 24 the julian day number of the day before
    DAY,                        // 25
    DAY_Z,                      // 26
    DAY_OF_WEEK_IN_MONTH,       // 27
    DAY_OF_YEAR,                // 28
    WEEK_OF_YEAR_FLOAT,         // 29
    MONTH_FLOAT,                // 30
    YEAR_FLOAT,                 // 31
    DAY_OF_WEEK,                // 32
    DAY_OF_WEEK_NAME,           // 33
    DAY_OF_WEEK_SHORT,          // 34
    QUARTER,                    // 35
    MONTH,                      // 36
    MONTH_Z,                    // 37
    MONTH_NAME,                 // 38
    MONTH_SHORT,                // 39
    MONTH_OF_YEAR,              // 40
    YEAR_BY_MONTH,              // 41
    YEAR,                       // 42
    YEAR_Z,                     // 43
    WEEK_OF_YEAR,               // 44
    WEEK_OF_MONTH,              // 45
    TIMEZONE,                   // 46
    TIMEZONE_DST,               // 47
    TIMEZONE_ABBREVIATION,      // 48
    TIMEZONE_ID,                // 49
    TIMEZONE_NAME,              // 50
    TIMEZONE_NAME_SHORT,        // 51
    AMPM,                       // 52
    AMPM_POSITION,              // 53
    AMPM_STRING,                // 54
    /**
     * Sentinel. isTime is true for every ordinal below 55, so TIME_MAX itself is not a time type.
     */
    TIME_MAX,                   // 55

    // health (HealthModel)
    HEALTH,
    HEALTH_STEP,
    HEALTH_STEP_COUNT,
    HEALTH_STEP_PERCENT,
    HEALTH_STEP_GOAL,
    /**
     * HEALTH_STEP to HEALTH_STEP_MAX and HEALTH_HR to HEALTH_HR_MAX bracket groups inside the
     * health range; whether the brackets themselves are served is up to the model's serves method.
     */
    HEALTH_STEP_MAX,
    HEALTH_HR,
    HEALTH_HEART_RATE,
    HEALTH_HEART_RATE_Z,
    HEALTH_HEART_RATE_IS_MEASURING,
    HEALTH_HEART_RATE_MEASURE_RESULT,
    HEALTH_HEART_RATE_LAST_MEASURED_TIME,
    HEALTH_HR_MAX,
    /**
     * The health and language constants all come after TIME_MAX, so isTime is false for every one
     * of them, sentinels included.
     */
    HEALTH_MAX,

    // language (LanguageModel)
    LANGUAGE,
    LANGUAGE_LOCALE_NAME,
    /**
     * Appending new families after this entry leaves all time ordinals unchanged.
     */
    LANGUAGE_MAX;

    /**
     * The name a FieldKey of this type carries.
     */
    public String fieldName() {
        // Uses the declared constant name, so renaming a constant changes the field name it
        // answers to.
        return name();
    }

    /**
     * True for the time entries, which the registry computes from its current time.
     */
    public boolean isTime() {
        // TIME (0) counts as time; TIME_MAX (55) and HEALTH do not.
        return ordinal() < TIME_MAX.ordinal();
    }
}
