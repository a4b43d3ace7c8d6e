package app.display.offload;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;

import com.offload.display.layout.api.LayoutUpdater;
import com.watchface.engine.WatchFace;
import com.example.app.scene.Renderer;
import com.example.app.scene.SceneLayer;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Ambient(저전력) 모드의 시계 표시를 앱 코드가 아닌 **디스플레이 오프로드 레이어**로 옮기는 컨트롤러.
 *
 * 동작 개요
 *  1) 시계 구성 레이어를 비트맵으로 분석해 배경/시계 요소 비트맵과 위치를 준비(서브클래스 책임).
 *  2) 이를 {@link LayoutUpdater}를 통해 외부 오프로드 계층에 적용.
 *  3) 시간/배터리 변경과 예약 알람(12:00 또는 00:00)에 따라 레이아웃을 다시 적용.
 *  4) 레이아웃 적용 실패 시 offloadDisabled를 설정.
 */
public abstract class DisplayOffloadController {

    public final Context          context;       // 앱 컨텍스트
    public final WatchFace        displayHost;   // Watch 렌더/시간 설정 주체
    public Renderer               dataSource;    // WatchFace의 렌더 소스
    public final LayoutUpdater    layoutUpdater; // 오프로드 레이어에 레이아웃 적용하는 유틸
    public final Size             screenSize;    // 단말 해상도
    /**
     * Partial wake lock: keeps only the CPU awake for the short refresh done in the receiver.
     */
    public final PowerManager.WakeLock wakeLock; // 주기 업데이트 중 CPU 유지용
    public List<SceneLayer>       componentTypes = new ArrayList<>();
    public boolean                offloadDisabled    = false; // 레이아웃 적용 실패 시 비활성화
    /**
     * Guards against registering or unregistering the receiver twice; unregistering a receiver
     * that is not registered throws IllegalArgumentException.
     */
    public boolean                periodicUpdateActive = false; // 브로드캐스트 수신/알람 등록 여부
    public boolean                ambientMode;   // 현재 Ambient 여부
    public PendingIntent          alarmIntent;   // 다음 예약 알람

    /**
     * 브로드캐스트 수신기.
     * - TIMEZONE/TIME_SET 변경 시: 다음 알람 재설정
     * - BATTERY_CHANGED 변경 시: Ambient면 레이아웃 재적용
     * - 알람(onAlarm) 수신 시: 웨이크락 획득→화면 갱신→레이아웃 재적용→다음 알람 예약
     */
    public final BroadcastReceiver timeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            switch (intent.getAction()) {
                case ACTION_TIME_CHANGED:      // 타임존 변경
                case ACTION_TIME_SET:          // 시간 수동 설정
                    Log.i(TAG, "time is changed, update alarm");
                    // The alarm targets a wall-clock hour with RTC_WAKEUP, so a clock or zone
                    // change moves the target and it has to be recomputed.
                    scheduleAlarm();           // 다음 알람 재등록
                    break;
                case ACTION_BATTERY_CHANGED:   // 배터리 상태가 바뀜
                    Log.i(TAG, "battery level is changed, update display layout");
                    if (ambientMode) {         // Ambient에서만 재적용
                        // If refresh or updateLayout throws, release is skipped, and the 500 ms
                        // timeout still lets the lock go.
                        wakeLock.acquire(500);
                        displayHost.refresh(); // WatchFace 내부 렌더 컨텍스트 갱신
                        updateLayout();        // 오프로드 레이아웃 재제출
                        wakeLock.release();
                    }
                    break;
                case ACTION_ALARM:             // 예약 알람
                    Log.i(TAG, "onAlarm ambient state : " + ambientMode);
                    wakeLock.acquire(500);
                    displayHost.refresh();
                    updateLayout();
                    // Each alarm fires once, so rescheduling here keeps the noon/midnight chain
                    // going.
                    scheduleAlarm();           // 다음 알람 재등록
                    wakeLock.release();
                    break;
            }
        }
    };

    /* ---------------------- 라이프사이클 ---------------------- */

    /**
     * 컨트롤러 생성: Renderer 연결, 웨이크락/화면 사이즈 준비, 주기 동작 시작.
     * @param context     앱 컨텍스트
     * @param displayHost Watch 인스턴스(Renderer/시간 관리)
     */
    public DisplayOffloadController(
            final Context    context, final WatchFace displayHost) {
        this.context            = context;
        this.displayHost        = displayHost;
        this.dataSource         = displayHost.renderHost.renderer;
        this.wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":DisplayOffloadController");
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.screenSize     = new Size(metrics.widthPixels, metrics.heightPixels);
        this.layoutUpdater  = LayoutUpdater.getInstance();
        // Runs inside this constructor, before subclass fields such as handTypes are assigned;
        // only final methods are called on this path.
        preparePeriodicUpdate();               // 브로드캐스트/알람 등록
    }

    /**
     * 컨트롤러 종료: 외부 오프로드 레이어 레이아웃 정리 및 브로드캐스트/알람 해제.
     */
    public void terminate() {
        Log.i(TAG, "watchface is terminated, clear layout");
        layoutUpdater.clear(0);     // 오프로드 레이어의 기존 레이아웃 제거
        cancelPeriodicUpdate();
    }

    /* ---------------------- 구성/상태 ---------------------- */

    /**
     * 오프로드 후보 레이어 타입을 등록(핸즈 타입 등).
     */
    public void addComponent(final SceneLayer ct) {
        componentTypes.add(ct);
    }

    /**
     * 오프로드 레이아웃을 구성해 제출(서브클래스 책임).
     */
    public abstract boolean updateLayout();

    /**
     * 오프로드 로직에 필요한 SceneLayer 타입 집합(서브클래스 책임, 예: 시/분 핸즈).
     */
    public abstract EnumSet<SceneLayer> getRequiredTypes();

    /**
     * 분석 캐시 초기화(서브클래스 책임, 예: 핸즈 재분석 유도).
     */
    public abstract void resetComponents();

    /**
     * 레이어 갱신 직후 콜백. 기본은 캐시 초기화.
     */
    public void onLayoutUpdated() {
        Log.i(TAG, "onLayoutUpdated, reset component");
        // Dropping the cache makes the next updateLayout re-analyse the layers.
        resetComponents();
    }

    /**
     * Ambient 화면을 캔버스에 그린다. 그리지 못하면 false 반환.
     */
    public abstract boolean drawAmbient(Canvas screen, final ZonedDateTime time);

    /* ---------------------- 내부 유틸 ---------------------- */

    /**
     * 다음 알람을 예약한다(현재 시각이 12시 이후면 다음 날 00:00, 아니면 12:00).
     */
    public final void scheduleAlarm() {
        // Cancels any pending alarm first, so at most one is outstanding.
        cancelAlarm();
        final int cHr = ZonedDateTime.now().getHour();
        // Before noon the target is today 12:00; from noon on it is tomorrow 00:00. Example: at
        // 15:20 the next alarm is tomorrow 00:00:00.5, and at 09:10 it is today 12:00:00.5.
        final int h   = (cHr >= 12) ? 0 : 12;
        final ZonedDateTime tzc =
                ZonedDateTime.now().withHour(h).withMinute(0).withSecond(0).withNano(500_000_000)
                        .plusDays((h == 0) ? 1 : 0);
        // Epoch milliseconds: seconds times 1000 plus nanos / 1,000,000, so the half second adds
        // 500.
        final long timestamp = (tzc.toEpochSecond() * 1000) + (tzc.getNano() / 1000000);
        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(ACTION_ALARM);
        alarmIntent = PendingIntent.getBroadcast(
                context,0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        // Exact and allowed while idle, so the update lands on the hour even in Doze.
        alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timestamp, alarmIntent);
        Log.i(TAG, "next alarm at:" + tzc.toString());
    }

    public final void cancelAlarm() {
        // Does nothing when no alarm is pending, so repeated calls have no effect.
        if (alarmIntent != null) {
            final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(alarmIntent);
            alarmIntent = null;
        }
    }

    /**
     * 주기 업데이트(브로드캐스트 수신 + 예약 알람) 시작.
     */
    private void preparePeriodicUpdate() {
        if (!periodicUpdateActive) {
            Log.i(TAG, "preparePeriodicUpdate!");
            periodicUpdateActive = true;
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_TIME_CHANGED);
            // BATTERY_CHANGED is sticky, so the current battery state arrives right after
            // registration; the receiver acts on it only in ambient mode.
            filter.addAction(ACTION_BATTERY_CHANGED);
            filter.addAction(ACTION_TIME_SET);
            filter.addAction(ACTION_ALARM);
            // Not exported: the alarm comes from this app, the other actions from the system.
            context.registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            scheduleAlarm();   // 다음 알람 등록
        }
    }

    /**
     * 주기 업데이트(브로드캐스트/알람) 해제.
     */
    private void cancelPeriodicUpdate() {
        if (periodicUpdateActive) {
            Log.i(TAG, "cancelPeriodicUpdate!");
            periodicUpdateActive = false;
            context.unregisterReceiver(this.timeReceiver);
            cancelAlarm();
        }
    }

    /** 브로드캐스트/알람 액션 문자열 */
    private static final String ACTION_TIME_CHANGED = Intent.ACTION_TIMEZONE_CHANGED;
    private static final String ACTION_BATTERY_CHANGED = Intent.ACTION_BATTERY_CHANGED;
    /**
     * Holds Intent.ACTION_TIME_CHANGED (clock set by hand), while ACTION_TIME_CHANGED above holds
     * the time-zone action.
     */
    private static final String ACTION_TIME_SET = Intent.ACTION_TIME_CHANGED;
    /**
     * The intent names no component, so it reaches only the receiver registered for this action at
     * runtime.
     */
    private static final String ACTION_ALARM = "DisplayOffloadController.ACTION_ON_ALARM";
    private static final String      TAG = "DisplayOffloadController";
}
