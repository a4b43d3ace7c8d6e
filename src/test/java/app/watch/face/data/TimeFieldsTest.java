/*
 * Checks how LocaleRegistry derives time fields from the time it is given, and how ICU date texts
 * and the language model follow it and the default locale. Every test uses one registry and one
 * EditorHost built in setUp under a forced US locale, which tearDown restores. dateText binds an
 * IcuDateProperty to the registry through setupLocale. Later tests add the face's models through
 * WatchfaceContext so locale broadcasts reach the registry.
 */
package app.watch.face.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.icu.util.ULocale;

import app.locale.field.LocaleAware;
import app.template.property.IcuDateProperty;
import app.watch.face.EditorHost;
import app.watch.face.WatchfaceContext;
import app.watch.face.data.core.DataType;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldKeyFactory;
import app.watch.model.LanguageModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Time fields computed by the registry as its time is set, and date texts following them and the
 * system locale.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeFieldsTest {
    Application app;
    LocaleRegistry registry;
    EditorHost host;
    Locale locale;

    @Before
    public void setUp() {
        // The default locale is global to the JVM, so the previous one is saved here and put back
        // in tearDown, keeping later tests unaffected.
        locale = Locale.getDefault();
        // US makes the expected weekday names English, such as "Mon".
        Locale.setDefault(Locale.US);
        app = RuntimeEnvironment.getApplication();
        registry = new LocaleRegistry();
        host = new EditorHost(app, null, registry, EditorHost.HostMode.WATCHFACE);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    IcuDateProperty dateText(String pattern) {
        // setupLocale ties the text to the registry, so each setTime or locale change updates what
        // getText returns.
        IcuDateProperty text = new IcuDateProperty(null, "AUTO", null, null, false, false, pattern, host);
        text.setupLocale(registry);
        return text;
    }

    ZonedDateTime at(int day, int hour, int minute) {
        // Only day, hour and minute vary. Seconds are fixed at 30, so adding 20 seconds stays
        // inside the same minute.
        return ZonedDateTime.of(2024, 5, day, hour, minute, 30, 0, ZoneId.systemDefault());
    }

    @Test
    public void dateTextFollowsTimeAcrossAnHourAndADay() {
        IcuDateProperty text = dateText("EEE HH:mm");

        // Each step crosses one boundary: a minute into a new hour, then midnight into the next
        // day, which changes the weekday too.
        registry.setTime(at(6, 10, 59));
        assertEquals("Mon 10:59", text.getText());
        registry.setTime(at(6, 11, 0));
        assertEquals("Mon 11:00", text.getText());
        registry.setTime(at(7, 0, 0));
        assertEquals("Tue 00:00", text.getText());
    }

    @Test
    public void onlyFieldsWhoseValueChangedAreTold() {
        List<String> told = new ArrayList<>();
        for (DataType type : new DataType[] {DataType.HOUR_0_23, DataType.MINUTE, DataType.YEAR_MONTH_DAY}) {
            FieldKey key = FieldKeyFactory.forType(type);
            // Each listener records name=value, so the assertions see both which fields were told
            // and in what order.
            registry.lookup(key).attach(key, (k, v) -> told.add(k.name + "=" + v.asString()));
        }
        registry.setTime(at(6, 10, 59));
        // The first setTime tells every field its starting value, which is cleared so only later
        // changes count.
        told.clear();

        // 10:59:30 becomes 10:59:50, the same minute, so no field changes.
        registry.setTime(at(6, 10, 59).plusSeconds(20));
        assertEquals(List.of(), told);
        registry.setTime(at(6, 11, 0));
        // Hour and minute both change at 11:00, hour first. The date is unchanged, so it is not
        // told.
        assertEquals(List.of("HOUR_0_23=11", "MINUTE=0"), told);
        told.clear();
        registry.setTime(at(7, 11, 0));
        // Moving only the day changes the date field alone, while hour and minute stay equal.
        assertEquals(1, told.size());
        assertEquals("YEAR_MONTH_DAY", told.get(0).split("=")[0]);
    }

    @Test
    public void localeChangeRelocalizesDateText() {
        WatchfaceContext watchface = new WatchfaceContext(host);
        // The models must be added for the locale broadcast to reach the registry.
        watchface.addModels(true);
        IcuDateProperty text = dateText("MMMM");
        assertEquals(new SimpleDateFormat("MMMM", ULocale.US).format(new Date()), text.getText());
        List<String> weekday = new ArrayList<>();
        FieldKey key = FieldKeyFactory.forType(DataType.DAY_OF_WEEK_NAME);
        // The weekday listener is attached after the first text, and the assertions below show
        // that attaching alone records nothing.
        registry.lookup(key).attach(key, (k, v) -> weekday.add(v.asString()));

        Locale.setDefault(Locale.FRANCE);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The broadcast is delivered on the main looper, so it must be idled before the change
        // takes effect.
        ShadowLooper.idleMainLooper();

        assertEquals(new SimpleDateFormat("MMMM", ULocale.FRANCE).format(new Date()), text.getText());
        // the weekday field takes the new locale at the next tick
        registry.setTime(ZonedDateTime.now());
        // Exactly one French weekday shows that the broadcast alone did not notify the field; only
        // the next tick did.
        assertEquals(List.of(new SimpleDateFormat("EEEE", ULocale.FRANCE).format(new Date())), weekday);

        // a change while the face is hidden shows once it is back
        LanguageModel language = (LanguageModel) registry.modelFor(DataType.LANGUAGE_LOCALE_NAME);
        // While hidden, the model still gets the broadcast, but the text is expected to show
        // German only once visibility returns.
        language.setVisible(false);
        Locale.setDefault(Locale.GERMANY);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();
        language.setVisible(true);
        assertEquals(new SimpleDateFormat("MMMM", ULocale.GERMANY).format(new Date()), text.getText());
    }

    @Test
    public void modelIsConnectedWhileItsFieldHasListeners() {
        new WatchfaceContext(host).addModels(true);
        LanguageModel language = (LanguageModel) registry.modelFor(DataType.LANGUAGE_LOCALE_NAME);
        FieldKey key = FieldKeyFactory.forType(DataType.LANGUAGE_LOCALE_NAME);
        LocaleAware first = (k, v) -> { };
        LocaleAware second = (k, v) -> { };

        registry.lookup(key).attach(key, first);
        registry.lookup(key).attach(key, second);
        // Registration follows the listener count: two attached keep it on, removing one leaves it
        // on, and removing the last turns it off.
        assertTrue(language.receiverRegistered);
        registry.lookup(key).detach(key, first);
        assertTrue(language.receiverRegistered);
        registry.lookup(key).detach(key, second);
        assertFalse(language.receiverRegistered);
    }
}
