/*
 * Checks HealthModel's steps, heart rate and permission flow as seen by texts attached to
 * LocaleRegistry fields. setUp adds heart-rate and off-body shadow sensors before WatchfaceContext
 * builds the models, sets an 8000-step goal, and takes the health model from the registry.
 * Attaching the shared text listener to a heart-rate field is what starts the model's work: a
 * permission request, or sensor listening once the watch is known to be worn. Values are read from
 * the shown map and from the model's "model_health" preferences.
 */
package app.watch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.watch.face.ComplicationFeed;
import app.watch.face.EditorHost;
import app.watch.face.PermissionActivity;
import app.watch.face.WatchfaceContext;
import app.watch.face.data.LocaleRegistry;
import app.watch.face.data.core.DataType;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldKeyFactory;
import app.watch.face.data.core.FieldValue;
import app.locale.field.LocaleAware;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Steps, heart rate and the permission request of HealthModel, through the data registry the
 * texts of a watch face attach to.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthModelTest {
    Application app;
    LocaleRegistry registry;
    WatchfaceContext watchface;
    HealthModel health;
    /**
     * Robolectric's sensor manager, used to inject events and check which listeners the model
     * holds.
     */
    ShadowSensorManager sensors;
    Sensor heartRateSensor;
    Sensor offBodySensor;
    /** What each attached "text" shows, by field name. */
    final Map<String, String> shown = new HashMap<>();
    /**
     * One listener shared by every attach, so detach in the permission test can remove it by
     * identity.
     */
    final LocaleAware text = (key, value) -> shown.put(key.name, value.asString());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The sensors must be added before addModels below, so the model finds them when it is
        // created.
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        heartRateSensor = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE);
        offBodySensor = ShadowSensor.newInstance(Sensor.TYPE_LOW_LATENCY_OFFBODY_DETECT);
        sensors.addSensor(heartRateSensor);
        sensors.addSensor(offBodySensor);
        registry = new LocaleRegistry();
        EditorHost host = new EditorHost(app, null, registry, EditorHost.HostMode.WATCHFACE);
        watchface = new WatchfaceContext(host);
        // The goal is the denominator for the step percent. For example, 1234 of 8000 is about
        // 15.4%, shown as "15".
        watchface.config.put("STEP_GOAL", 8000);
        watchface.addModels(true);
        health = (HealthModel) registry.modelFor(DataType.HEALTH_STEP_COUNT);
    }

    @After
    public void tearDown() {
        // Releases the model's sensor listeners and receivers so nothing carries into the next
        // test.
        health.onDestroy();
    }

    FieldKey attach(DataType type) {
        FieldKey key = FieldKeyFactory.forType(type);
        registry.lookup(key).attach(key, text);
        return key;
    }

    void sensorEvent(Sensor sensor, float value) {
        // Sends a one-value event to every registered listener of that sensor. The fixed timestamp
        // is the same for every event here.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {value}).setTimestamp(1).build());
    }

    SharedPreferences prefs() {
        // The model's own preference file, read here to check what it persists.
        return app.getSharedPreferences("model_health", Context.MODE_PRIVATE);
    }

    @Test
    public void stepComplicationTextGivesCountAndPercentOfGoal() {
        attach(DataType.HEALTH_STEP_COUNT);
        attach(DataType.HEALTH_STEP_PERCENT);

        // Delivering the step complication text parses the digits from "1,234 steps", ignoring the
        // comma, and updates both step fields.
        new ComplicationFeed(watchface).deliver(ComplicationFeed.STEP_COMPLICATION, "1,234 steps");

        assertEquals("1234", shown.get("HEALTH_STEP_COUNT"));
        assertEquals("15", shown.get("HEALTH_STEP_PERCENT"));

        // A text without digits keeps the last count; a count over the goal caps the percent.
        new ComplicationFeed(watchface).deliver(ComplicationFeed.STEP_COMPLICATION, "-- steps");
        assertEquals("1234", shown.get("HEALTH_STEP_COUNT"));
        // 12000 of 8000 would be 150%, and the percent stops at 100.
        new ComplicationFeed(watchface).deliver(ComplicationFeed.STEP_COMPLICATION, "12000");
        assertEquals("100", shown.get("HEALTH_STEP_PERCENT"));
    }

    @Test
    public void heartRateWhileWornIsShownAndPersisted() {
        // Granting first means attaching does not open the permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS);
        attach(DataType.HEALTH_HEART_RATE);
        // Not yet known to be worn: no reading starts.
        assertFalse(sensors.hasListener(health, heartRateSensor));

        // A value of 1 from the off-body sensor marks the watch as worn, and only then does a
        // reading start.
        sensorEvent(offBodySensor, 1f);
        assertTrue(health.isMeasuring());
        sensorEvent(heartRateSensor, 72f);

        assertEquals("72", shown.get("HEALTH_HEART_RATE"));
        // The reading is persisted along with a success flag, so a later start can show the last
        // value.
        assertEquals(72, prefs().getInt("hr_value", 0));
        assertTrue(prefs().getBoolean("hr_measure_result", false));
        // After one reading the heart-rate listener is removed, so the sensor is not kept on
        // between readings.
        assertFalse(sensors.hasListener(health, heartRateSensor));
        // The next reading waits for the measuring interval.
        assertFalse(health.shouldMeasure());

        // A measured time set from outside is the one shown and kept; the schedule stays.
        long updated = health.lastUpdated;
        FieldKey measured = attach(DataType.HEALTH_HEART_RATE_LAST_MEASURED_TIME);
        registry.setValue(measured, new FieldValue("12345"));
        assertEquals("12345", shown.get("HEALTH_HEART_RATE_LAST_MEASURED_TIME"));
        assertEquals(12345L, prefs().getLong("hr_last_measured", 0));
        // Setting the measured time changes what is shown and saved, but not lastUpdated, which
        // drives the next reading's schedule.
        assertEquals(updated, health.lastUpdated);
    }

    @Test
    public void takingTheWatchOffStopsAReading() {
        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS);
        attach(DataType.HEALTH_HEART_RATE);
        sensorEvent(offBodySensor, 1f);
        assertTrue(sensors.hasListener(health, heartRateSensor));

        // A value of 0 from the off-body sensor ends the reading, removes the listener and clears
        // the value.
        sensorEvent(offBodySensor, 0f);

        assertFalse(health.isMeasuring());
        assertFalse(sensors.hasListener(health, heartRateSensor));
        assertEquals(0, health.heartRate);
    }

    @Test
    public void permissionIsRequestedAndDenialsCountedAtMostTwice() {
        for (int round = 1; round <= 3; round++) {
            // Each round attaches again after the previous round's detach, so the model tries once
            // more to request the permission.
            FieldKey key = attach(DataType.HEALTH_HEART_RATE);
            // getNextStartedActivity removes the intent from the queue, so the later call here
            // sees the system request started by the activity.
            Intent request = shadowOf(app).getNextStartedActivity();
            if (round == 3) {
                // After two counted denials, the third attach starts no activity.
                assertNull(request);
            } else {
                assertNotNull(request);
                assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
                PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
                // The Activity asks Android for the permission.
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
                // The request code comes from the intent's EXTRA_REQUEST, which ties this result
                // to the model's pending request.
                activity.onRequestPermissionsResult(request.getIntExtra(PermissionActivity.EXTRA_REQUEST, 0),
                        new String[] {Manifest.permission.BODY_SENSORS},
                        new int[] {PackageManager.PERMISSION_DENIED});
                assertEquals(round, prefs().getInt("hr_count_request_permission", 0));
            }
            assertFalse(health.heartRateEnabled);
            // Detaching leaves the field with no listeners, so the next attach repeats the
            // request.
            registry.lookup(key).detach(key, text);
        }
    }

    @Test
    public void grantedPermissionEnablesHeartRate() {
        attach(DataType.HEALTH_HEART_RATE);
        Intent request = shadowOf(app).getNextStartedActivity();
        // Granting before the result arrives means the model sees the permission when it handles
        // the granted result.
        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        activity.onRequestPermissionsResult(request.getIntExtra(PermissionActivity.EXTRA_REQUEST, 0),
                new String[] {Manifest.permission.BODY_SENSORS}, new int[] {PackageManager.PERMISSION_GRANTED});

        assertTrue(health.heartRateEnabled);
        // Once enabled, the model listens for wear state before reading heart rate.
        assertTrue(sensors.hasListener(health, offBodySensor));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void measureActionStartsAReadingBeforeTheIntervalIsUp() {
        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS);
        attach(DataType.HEALTH_HEART_RATE);
        sensorEvent(offBodySensor, 1f);
        sensorEvent(heartRateSensor, 72f);
        // The first reading finished, so the interval would normally hold off the next one.
        assertFalse(health.isMeasuring());

        for (int run = 0; run < 2; run++) {
            // The measure action starts a reading immediately, and running it twice shows that it
            // does so each time.
            watchface.host.actions.run("action.MEASURE_HEART_RATE");
            assertTrue(health.isMeasuring());
            sensorEvent(heartRateSensor, 80f);
        }
        assertEquals("80", shown.get("HEALTH_HEART_RATE"));
    }
}
