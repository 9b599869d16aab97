package com.jalriren.cet6.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.lrc.LrcPlayManager;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.services.PlayMusicService;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.UserUtil;
import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import standin.StandInServer;

/**
 * Test support: runs the app the way a user does, from its launcher intent, and follows the screens it starts
 * (each started activity is created from the very intent the app built), waiting for the app's HTTP calls.
 */
public final class AppFlow {
    private AppFlow() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The device of a user who signed in before (as the app keeps it: the current uid, the user's row, the course
     * the user studies) and the stand-in's session for that user.
     */
    public static void signedIn(StandInServer server, String uid, String courseId) {
        UserEntity user = new UserEntity();
        user.setUid(uid);
        user.setLogintype("Phone");
        MusicApplication.instance.getDaoSession().getUserEntityDao().insertOrReplace(user);
        UserUtil.saveCurrentUser(app(), uid);
        if (courseId != null) {
            SharedPreferencesUtil.setUserStartClassId(app(), uid, courseId);
        }
        server.signIn(uid);
    }

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static Application servicesOf;
    private static final List<Class<? extends Service>> BOUND = Arrays.asList(PlayMusicService.class,
            FileDownloadService.SeparateProcessService.class);
    private static int startId;

    /**
     * Runs the main looper's tasks one by one until it is idle and no HTTP call of the app is in flight. Between
     * tasks it does what the system does for the services the app starts: creates each one (once), delivers the
     * start intent and binds it, so that a connection the app asked for gets the service's own binder.
     */
    public static void settle() {
        final OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            startServices();
            // Read before the looper: a call hands its callback to the main thread before it counts as finished, so
            // once none runs, every callback is already in the looper's queue.
            boolean noCalls = client.dispatcher().runningCallsCount() == 0 && client.dispatcher().queuedCallsCount() == 0;
            if (!looper.isIdle()) {
                looper.runOneTask();
                continue;
            }
            if (noCalls) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app's HTTP calls");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The end of the app's process, as between two runs of the app: a new process has none of the last one's
     * services, their threads or connections. The services AppFlow created are destroyed (which ends the threads
     * they run, e.g. the player's repeat loop) and the download library, whose connection to its service lives in
     * statics, is told that service is gone. A test that reaches the main screen calls it last (@After); the
     * next test's first start does what is left (after Robolectric's reset a service's onDestroy may fail on what
     * it unregisters: the rest of that service is then left to the garbage).
     */
    public static void end() {
        if (servicesOf == null) {
            return;
        }
        try {
            FileDownloader.getImpl().pauseAll();
            for (ServiceController<? extends Service> controller : services.values()) {
                try {
                    controller.destroy();
                } catch (RuntimeException afterReset) {
                    // the last test's environment is gone
                }
            }
            downloaderForgetsTheLastApp();
        } finally {
            services.clear();
            servicesOf = null;
        }
    }

    /**
     * Services are created as the system creates them: a bound one when the app binds it (here before, so that the
     * binding gets the service's own binder), a started one on its first start; each start intent is delivered, and
     * handed to onBind too, as the binding's intent with the caller's extras.
     */
    private static void startServices() {
        if (servicesOf != app()) {
            if (servicesOf != null) {
                end();
            }
            services.clear();
            servicesOf = app();
            // The services the app binds (NewClassActivity; the downloader's service, FileDownloader) are created
            // before, so that the binding gets the service's own binder.
            for (Class<? extends Service> bound : BOUND) {
                Intent intent = new Intent(app(), bound);
                ServiceController<? extends Service> controller = Robolectric.buildService(bound, intent).create();
                services.put(bound.getName(), controller);
                shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                        controller.get().onBind(intent));
            }
            newProcess();
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            try {
                if (controller == null) {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            controller.get().onBind(intent);
        }
    }

    /**
     * Statics outlive a test's app in this JVM; a new app starts as a new process would. The download library: the
     * service's messages go straight to its app side (its gate, which the first download in a JVM sets and creating
     * the service again takes away), and no messages of an app that is gone wait for the main thread (it posts to it
     * again only once its queue and its batch in flight are empty). The lyric player (LrcPlayManager): no instance and
     * no line yet. The music player (MusicPlayService): no play list, player or repeat yet (else the next main screen
     * starts on the last test's lesson).
     */
    private static void newProcess() {
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        try {
            reset(MusicPlayService.class, "mp3Infos", new ArrayList<MusicBean>(), "status", 1, "isFirstPlay", true);
            for (String name : new String[]{"waitingQueue", "disposingList"}) {
                Field messages = FileDownloadMessageStation.class.getDeclaredField(name);
                messages.setAccessible(true);
                ((Collection<?>) messages.get(FileDownloadMessageStation.getImpl())).clear();
            }
            Field lyrics = LrcPlayManager.class.getDeclaredField("instance");
            lyrics.setAccessible(true);
            lyrics.set(null, null);
            Field line = LrcPlayManager.class.getDeclaredField("index");
            line.setAccessible(true);
            line.setInt(null, -1);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The downloader keeps, in static state, its binding to the last test's service: it is told that one is gone
     * (unbinding would not end it: the library binds through the context its service holds, not the application's).
     */
    private static void downloaderForgetsTheLastApp() {
        if (FileDownloader.getImpl().isServiceConnected()) {
            try {
                Field handler = FileDownloadServiceProxy.class.getDeclaredField("handler");
                handler.setAccessible(true);
                ((ServiceConnection) handler.get(FileDownloadServiceProxy.getImpl())).onServiceDisconnected(null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sets every non-final static of type to its type's default, then the named ones to the values given. */
    private static void reset(Class<?> type, Object... initial) throws ReflectiveOperationException {
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, !t.isPrimitive() ? null : t == boolean.class ? false : t == double.class ? 0d
                        : t == long.class ? 0L : t == float.class ? 0f : (Object) 0);
            }
        }
        for (int i = 0; i < initial.length; i += 2) {
            Field f = type.getDeclaredField((String) initial[i]);
            f.setAccessible(true);
            f.set(null, initial[i + 1]);
        }
    }

    /** The launcher activity created from the launcher intent (on a device with its media store), its HTTP calls settled. */
    public static Activity launch() {
        startServices();
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("the manifest names a launcher", launcher);
        return start(launcher);
    }

    /** Creates, starts and resumes the activity the intent names, then settles its HTTP calls. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (controllersOf != app()) {
                controllers.clear();
                controllersOf = app();
            }
            controllers.put(controller.get(), controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private static Application controllersOf;

    /** What the system does to a screen that finished itself: pauses, stops and destroys it; then settles. */
    public static void closed(Activity activity) {
        assertTrue("the screen did not finish", activity.isFinishing());
        controllers.remove(activity).pause().stop().destroy();
        settle();
    }

    /** Hands the result of a screen that finished itself to the screen that started it for that result; settles. */
    public static void result(Activity caller, Activity finished) {
        assertTrue("the screen did not finish", finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    /**
     * The user comes back to a screen from one it opened (which finished or was left with back): the screen goes
     * through the pause and stop it had when it was left, and the restart and resume of the return.
     */
    public static void backTo(Activity activity) {
        ActivityController<? extends Activity> controller = controllers.get(activity);
        assertNotNull("not a screen AppFlow opened", controller);
        controller.pause().stop().restart().start().resume();
        settle();
    }

    /**
     * What the system does to a screen on a rotation: saves its state, destroys it and makes it again from that
     * state; settles. Returns the new screen.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        ActivityController<? extends Activity> controller = controllers.remove(activity);
        assertNotNull("not a screen AppFlow opened", controller);
        controller.recreate();
        controllers.put(controller.get(), controller);
        settle();
        return (T) controller.get();
    }

    /** The next screen the app started (it must be of type expected), opened from the app's own intent. */
    public static <T extends Activity> T next(Class<T> expected) {
        settle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the app started no screen (last toast: " + ShadowToast.getTextOfLatestToast() + ")", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return expected.cast(start(intent));
    }

    /**
     * Lets time pass until done holds: the clock moves on 50 ms at a time (the app's delayed work and its media
     * players go with it) while the app's threads run and its HTTP calls and services are settled; fails after 60 s.
     * The clock runs at most twice as fast as real time, so that the app's own threads, which poll in real time (the
     * player's repeat loop every 100 ms), see the playback before it has run far past what they wait for.
     */
    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            settle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what + " (last toast: "
                        + ShadowToast.getTextOfLatestToast() + ")");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Measures and lays out the activity's window 480 wide and height tall, the main looper idled before and after. */
    public static void layout(Activity activity, int height) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view, then settles the HTTP calls it made. */
    public static void tap(View view) {
        assertNotNull(view);
        view.performClick();
        settle();
    }

    /** Every text the activity shows (visible TextViews, Buttons and EditTexts), in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The visible view showing text (a TextView or Button, e.g. a title bar's back, which has no id). */
    public static View withText(Activity activity, String text) {
        View found = withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text + " in " + texts(activity), found);
        return found;
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
