/*
 * Formats the current date and time as text from an ICU pattern, a locale resolved from the node's
 * tags, and a time zone. setLocale adjusts and checks the pattern and, on its first valid run,
 * subscribes the node to registry fields. It then builds dateFormat and shows the registry's
 * current time. Later field events arrive in onLocaleEvent, which either rebuilds on a time zone
 * change or reformats through formatDate, the step that calls setText. prepare and applyLocaleName
 * both resolve the locale and go through setLocale.
 */
package app.template.property;

import android.icu.text.DateTimePatternGenerator;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;
import android.util.Log;

import support.util.CalendarUtil;

import app.watch.face.EditorHost;
import app.watch.face.EditorHost.HostMode;
import app.watch.face.data.LocaleRegistry;
import app.watch.face.data.core.DataType;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldKeyFactory;
import app.watch.face.data.core.FieldValue;

import com.example.app.scene.Node;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IcuDateProperty extends TextNode
{
    /**
     * defaultLocale and localeTags are what CalendarUtil.resolveLocale uses to pick locale.
     */
    public String defaultLocale;
    public List<String> localeTags;

    public ULocale locale;
    public SimpleDateFormat dateFormat;
    public LocaleRegistry registry;
    /**
     * Cached default zone; onLocaleEvent compares it with the current default to detect a change.
     */
    public TimeZone timeZone = TimeZone.getDefault();
    public String skeleton;
    public String pattern;
    public boolean useBestPattern;
    public boolean localizeDigits;

    public EditorHost host;
    /**
     * initialized makes the field subscriptions happen once per node; valid records whether the
     * last pattern passed the check in setLocale and gates formatDate.
     */
    public boolean initialized = false;
    public boolean valid = false;

    @Override
    public String describe() {
        return pattern;
    }

    @Override
    public void onLocaleEvent(FieldKey key, FieldValue value) {
        String message = "icu, notify by " + key.name +
                " with " + value.describe();

        // A time zone event rebuilds only when the system default zone differs from the cached
        // one; any other event reformats the registry's zoned time in that time's own zone.
        if (key.name.equals(DataType.TIMEZONE_ID.fieldName()))
        {
            if (!timeZone.equals(TimeZone.getDefault()))
            {
                timeZone = TimeZone.getDefault();
                // setLocale builds the format again and redraws with the new timeZone.
                setLocale(CalendarUtil.resolveLocale(localeTags, defaultLocale));
            }
        }
        else
        {
            ZonedDateTime zdt = registry.zoned;
            Date date = new Date(zdt.toInstant().toEpochMilli());
            TimeZone zone = TimeZone.getTimeZone(zdt.getZone().getId());

            formatDate(date, zone);
        }
    }

    @Override
    public void prepare() {
        setLocale(CalendarUtil.resolveLocale(localeTags, defaultLocale));
    }

    @Override
    public void onStyle(StyledPaint paint) {
        // The text locale is put on the paint only after layout and once setLocale has set a
        // locale.
        if (laidOut)
            if (locale != null)
                paint.setTextLocale(locale.toLocale());
    }

    public final void setLocale(ULocale locale) {
        this.locale = locale;
        // The ja rewrite below works on a copy, so the node keeps its own pattern for other
        // locales.
        String pattern = this.pattern;

        // For example "h:mm 'h'" becomes "K:mm 'h'": the quoted h is left as is.
        if (locale.toString().startsWith("ja")) {
            // use K instead of h outside quoted text
            char[] nPattern = pattern.toCharArray();
            int count = 0;
            boolean inToken = false;

            while (count < nPattern.length) {
                char c = nPattern[count];
                if (inToken) {
                    if (c == '\'') {
                        inToken = false;
                    }
                } else {
                    if (c == '\'') {
                        inToken = true;
                    } else if (c == 'h') {
                        nPattern[count] = 'K';
                    }
                }
                count++;
            }
            pattern = new String(nPattern);
        }

        // If getBestPattern throws IllegalArgumentException, the method returns early and keeps
        // the previous dateFormat, and formatDate does nothing until a valid pattern arrives.
        try {
            DateTimePatternGenerator.getInstance(ULocale.getDefault())
                    .getBestPattern(pattern);
            valid = true;
        } catch (IllegalArgumentException e) {
            Log.w("Watch:IcuSkeletonProperty", pattern + " is invalid pattern");
            valid = false;
        }

        if (!valid)
            return;

        String nPattern = pattern;

        // With useBestPattern the checked pattern is replaced by this locale's best match, and
        // that result drives both the field scan and SimpleDateFormat.
        if (useBestPattern)
        {
            DateTimePatternGenerator dtpg = DateTimePatternGenerator.getInstance(
                    locale);
            nPattern = dtpg.getBestPattern(nPattern);
        }

        // if we have not been initialized yet, attach our symbol to
        // fields whose value we want to be updated
        if (!initialized)
        {
            initialized = true;

            // AUTO derives the subscriptions from the pattern letters; any other skeleton value is
            // used directly as a field key name.
            if (skeleton.equals("AUTO"))
            {
                // A set, so a type reached by several letters, such as HOUR_0_23 from both 'H' and
                // 'a', is attached once. For "HH:mm:ss" it holds HOUR_0_23, MINUTE and SECOND.
                Set<DataType> lookupSet = new HashSet<DataType>();

                char[] chars = nPattern.toCharArray();
                int count = 0;
                boolean inToken = false;

                while (count < chars.length) {
                    char c = chars[count];
                    if (inToken) {
                        if (c == '\'') {
                            inToken = false;
                        }
                    } else {
                        // map each pattern letter to the data it depends on;
                        // letters not listed need none
                        switch (c) {
                            case '\'':
                                inToken = true;
                                break;
                            case 'G':
                            case 'y':
                            case 'u':
                            case 'U':
                            case 'r':
                                lookupSet.add(DataType.YEAR);
                                break;
                            case 'c':
                            case 'D':
                            case 'd':
                            case 'e':
                            case 'E':
                            case 'g':
                            case 'w':
                            case 'W':
                            case 'Y':
                                lookupSet.add(DataType.YEAR_MONTH_DAY);
                                break;
                            case 'h':
                            case 'K':
                                lookupSet.add(DataType.HOUR_0_11);
                                break;
                            case 'a':
                            case 'k':
                            case 'H':
                                lookupSet.add(DataType.HOUR_0_23);
                                break;
                            case 'm':
                                lookupSet.add(DataType.MINUTE);
                                break;
                            // These letters add HOUR_0_23 and MINUTE, then fall into the 's' case
                            // and add SECOND as well.
                            case 'A':
                            case 'X':
                            case 'x':
                                lookupSet.add(DataType.HOUR_0_23);
                                lookupSet.add(DataType.MINUTE);
                                // fall through
                            case 's':
                                lookupSet.add(DataType.SECOND);
                                break;
                            case 'M':
                            case 'L':
                            case 'q':
                            case 'Q':
                                lookupSet.add(DataType.MONTH);
                                break;
                        }
                    }
                    count++;
                }
                // Each collected type becomes a key, and the registry entry for that key attaches
                // this node under it.
                Iterator<DataType> iterator = lookupSet.iterator();
                while (iterator.hasNext())
                {
                    DataType type = iterator.next();
                    FieldKey key = FieldKeyFactory.forType(type);
                    registry.lookup(key).attach(key, this);
                }
            }
            else
            {
                FieldKey key = new FieldKey(skeleton);
                registry.lookup(key).attach(key, this);
            }

            // outside the editor, follow time zone changes
            if (host.mode != HostMode.EDITOR)
            {
                FieldKey key = FieldKeyFactory.forType(DataType.TIMEZONE_ID);
                registry.lookup(key).attach(key, this);
            }
        }

        // Create the format
        dateFormat = new SimpleDateFormat(nPattern, locale);

        // show the current time right away
        formatDate(new Date(registry.zoned.toInstant().toEpochMilli()), timeZone);
    }

    /**
     * Does nothing while valid is false. The zone is set on dateFormat on each call, so one format
     * serves both the cached timeZone and the zones that come with events.
     */
    public final void formatDate(Date date, TimeZone timeZone)
    {
        if (!valid)
            return;

        dateFormat.setTimeZone(timeZone);
        String string = dateFormat.format(date);
        // With localizeDigits and a locale starting with "ar", each digit outside '0'..'9', such
        // as an Arabic-Indic digit, is replaced by its numeric value, so those digits come out as
        // ASCII; other characters are copied unchanged.
        if (localizeDigits && locale.toString().startsWith("ar"))
        {
            StringBuilder builder = new StringBuilder();
            for (char c : string.toCharArray())
                if (Character.isDigit(c) && !(c >= '0' && c <= '9'))
                    builder.append(Character.getNumericValue(c));
                else
                    builder.append(c);
            string = builder.toString();
        }
        setText(string);
    }

    /**
     * Rebuilds only when the resolved locale differs from the current one, so repeated calls with
     * unchanged tags keep the existing format.
     */
    @Override
    public void applyLocaleName() {
        ULocale locale = CalendarUtil.resolveLocale(
                localeTags, defaultLocale);
        if (!locale.equals(this.locale))
            setLocale(locale);
    }

    public IcuDateProperty(Node parent, String skeleton, String tags, String defaultLocale,
                           boolean useBestPattern, boolean localizeDigits, String pattern, EditorHost host)
    {
        super(parent);

        // flags is set to just LANGUAGE_CHANGED, replacing whatever TextNode put there.
        flags = EnumSet.of(Flag.LANGUAGE_CHANGED);

        this.skeleton = skeleton;
        // Tags are split on single spaces, so "en-US ja" gives two tags; null or empty gives an
        // empty list. Arrays.asList yields a fixed-size list.
        this.localeTags = (tags == null || tags.isEmpty()) ? new ArrayList<>() :
                Arrays.asList(tags.split(" "));
        this.defaultLocale = defaultLocale;
        this.useBestPattern = useBestPattern;
        this.localizeDigits = localizeDigits;
        this.pattern = pattern;
        this.host = host;
        // host must be non-null, since its registry is read here.
        this.registry = host.registry;
    }
}
