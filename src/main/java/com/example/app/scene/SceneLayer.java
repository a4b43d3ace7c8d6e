/*
 * Enumerates layer kinds as plain constants with no fields; only the ordinals, written beside each
 * constant, carry meaning beyond the names.
 */
package com.example.app.scene;

/**
 * The kind of a Layer in the scene. SceneRenderer draws the kinds it is asked for; the offload
 * controllers pick hand and digit layers by kind, and DigitalOffloadController switches on the
 * ordinals 23..28 of the DIGITAL_CLOCK_* hour/minute kinds, so the order here is fixed.
 */
public enum SceneLayer {
    /**
     * New kinds go at the end; inserting one before DIGITAL_CLOCK_HOUR_12 would move 23..28 off
     * the values DigitalOffloadController switches on.
     */
    BACKGROUND,                          // 0
    NORMAL,                              // 1
    IMAGE,                               // 2
    TEXT,                                // 3
    SHAPE,                               // 4
    ANIMATION,                           // 5
    COMPLICATION,                        // 6
    INDEX,                               // 7
    DATE,                                // 8
    DAY_OF_WEEK,                         // 9
    MONTH,                               // 10
    YEAR,                                // 11
    BATTERY,                             // 12
    STEPS,                               // 13
    HEART_RATE,                          // 14
    WEATHER,                             // 15
    ANALOG_HANDS_HOUR,                   // 16
    ANALOG_HANDS_HOUR_MIN,               // 17
    ANALOG_HANDS_MIN,                    // 18
    ANALOG_HANDS_MIN_SEC,                // 19
    ANALOG_HANDS_SEC,                    // 20
    DIGITAL_CLOCK_SECOND,                // 21
    DIGITAL_CLOCK_AMPM,                  // 22
    /**
     * Each leading-zero kind sits three places after its plain kind: 23 + 3 = 26, 24 + 3 = 27 and
     * 25 + 3 = 28.
     */
    DIGITAL_CLOCK_HOUR_12,               // 23: first digit group
    DIGITAL_CLOCK_HOUR_24,               // 24: second digit group
    DIGITAL_CLOCK_MINUTE,                // 25: third digit group
    DIGITAL_CLOCK_HOUR_12_LEADING_ZERO,  // 26: first, with leading zero
    DIGITAL_CLOCK_HOUR_24_LEADING_ZERO,  // 27: second, with leading zero
    DIGITAL_CLOCK_MINUTE_LEADING_ZERO    // 28: third, with leading zero
}
