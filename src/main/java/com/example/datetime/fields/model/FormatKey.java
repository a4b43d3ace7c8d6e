/*
 * Value key for a calendar's locale and zone, with equals and hashCode built over the same four
 * parts so it can index a map.
 */
package com.example.datetime.fields.model;

import android.icu.util.TimeZone;

import java.util.Objects;

/**
 * Language, country and time zone of one DateFieldFormatter calendar. A null language or country
 * means the default locale, a null zone the default zone (taken when the key is made). Keys with
 * the same id and values are equal, so they serve as map keys.
 */
public class FormatKey {
    public final int id;
    public final String language;
    public final String country;
    public final TimeZone timeZone;

    public FormatKey(int id, String language, String country, TimeZone timeZone) {
        this.id = id;
        this.language = language;
        this.country = country;
        // The default zone is read at construction, so two keys made with null before and after
        // the default changes hold different zones and are unequal.
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FormatKey)) {
            return false;
        }
        FormatKey k = (FormatKey) o;
        return id == k.id && Objects.equals(language, k.language) && Objects.equals(country, k.country)
                && timeZone.getID().equals(k.timeZone.getID());
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, language, country, timeZone.getID());
    }
}
