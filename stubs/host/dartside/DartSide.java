// Host runner: plays the Dart side of the app (Flutter's engine is not served here) and the device
// around it. It starts App and the launcher activity under Robolectric and runs a script, one command a line.
package dartside;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.dravivia.posfor.desktop.service.FlutterSubScreenProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.umeng.message.PushAgent;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {DartSide.HostActivityManager.class, DartSide.HostSystemClock.class, DartSide.HostProcess.class})
public class DartSide {
    private static final String MAIN_CHANNEL = "FlutterNativeChannel";
    private static final String SUB_CHANNEL = "sub_screen_method_channel";
    private static final List<String> DEVICE_COMMANDS = Arrays.asList("display", "overlay", "usb-camera", "device", "setting");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** Usage: DartSide [SCRIPT] (no script or "-": standard input). */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("dartside.script", args[0]);
        }
        org.junit.runner.Result result = new JUnitCore().run(DartSide.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // Android's part for services: a started service counts as running at once (as ActivityManager
    // reports it), and it is created on the main thread when that thread is free.
    private static final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
    private static final List<Intent> serviceStarts = new ArrayList<>();
    private static final List<Intent> serviceStops = new ArrayList<>();

    @Implements(ActivityManager.class)
    public static class HostActivityManager extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            takeServiceIntents();
            synchronized (running) {
                // Services are listed from the moment their start is taken, before settle has
                // created them, whereas Android would list them only once they run in their
                // process.
                return new ArrayList<>(running.subList(0, Math.min(maxNum, running.size())));
            }
        }
    }

    // Android's part for threads: SystemClock.sleep really sleeps off the main thread (Robolectric
    // would only move its clock, so a polling thread would spin).
    @Implements(SystemClock.class)
    public static class HostSystemClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // On the main thread only Robolectric's clock moves, so delayed messages become
                // due without real waiting.
                ShadowPausedSystemClock.sleep(millis);
            } else {
                try {
                    // Android's SystemClock.sleep keeps sleeping through an interrupt until the
                    // time is up and only then sets the interrupt flag again; here an interrupt
                    // ends the sleep early.
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    // Android's part for processes: the manifest runs the second display's service and receivers in a
    // process of their own. Code that Android entered through one of them (not through a static method)
    // runs in that process and has its pid. A killProcess of that pid ends that process only: its windows,
    // which show on the other displays, go with their engines, its services no longer run, and its own
    // singleton starts anew with the process.
    @Implements(Process.class)
    public static class HostProcess extends ShadowProcess {
        private static final ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);
        /** Component class name to process name, for the components outside the main process. */
        private static Map<String, String> ownProcessComponents;

        @Implementation
        protected static int myPid() {
            return pidOf(currentProcess());
        }

        @Implementation
        protected static void killProcess(int pid) {
            Map<String, String> components = ownProcessComponents();
            // Only the first process name found is known as the other process, so a second
            // separate process would be treated as the main one.
            String process = components.isEmpty() ? null : components.values().iterator().next();
            if (process == null || pid != pidOf(process)) {
                // Any other pid goes to Robolectric, which only records the kill (settle reads it
                // through wasKilled), whereas Android would end the process at once.
                ShadowProcess.killProcess(pid);
                return;
            }
            out("killed " + process);
            for (View root : windows()) {
                if (root.getDisplay() != null && root.getDisplay().getDisplayId() != Display.DEFAULT_DISPLAY) {
                    for (View v : tree(root)) {
                        if (v instanceof FlutterView && ((FlutterView) v).getAttachedFlutterEngine() != null) {
                            ((FlutterView) v).getAttachedFlutterEngine().destroy();
                        }
                    }
                    // Windows are removed by display, not by the process that owns them, unlike
                    // Android.
                    WindowManagerGlobal.getInstance().removeView(root, true);
                }
            }
            synchronized (running) {
                running.removeIf(info -> components.containsKey(info.service.getClassName()));
                services.keySet().removeIf(name -> components.containsKey(name.getClassName()));
            }
            // Only this one static field is reset; when Android starts a process anew, all of its
            // statics start fresh.
            ReflectionHelpers.setStaticField(FlutterSubScreenProvider.class, "singleton", null);
        }

        /** The pid of a process other than the main one (null). */
        static int pidOf(String process) {
            // The separate process always gets the main pid plus one, a fixed value; Android gives
            // each process its own pid.
            return process == null ? ShadowProcess.myPid() : ShadowProcess.myPid() + 1;
        }

        /** The process of the outermost component frame on this thread's stack; null for the main process. */
        private static String currentProcess() {
            Map<String, String> components = ownProcessComponents();
            return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
                    .filter(f -> components.containsKey(outerName(f.getDeclaringClass())) && !isStatic(f))
                    .map(f -> components.get(outerName(f.getDeclaringClass())))
                    .reduce((inner, outer) -> outer).orElse(null));
        }

        private static String outerName(Class<?> type) {
            String name = type.getName();
            return name.indexOf('$') < 0 ? name : name.substring(0, name.indexOf('$'));
        }

        private static boolean isStatic(StackWalker.StackFrame frame) {
            try {
                return Modifier.isStatic(frame.getDeclaringClass()
                        .getDeclaredMethod(frame.getMethodName(), frame.getMethodType().parameterArray()).getModifiers());
            } catch (NoSuchMethodException e) {
                return false; // a constructor
            }
        }

        private static Map<String, String> ownProcessComponents() {
            if (ownProcessComponents != null || busy.get()) {
                return ownProcessComponents == null ? Collections.emptyMap() : ownProcessComponents;
            }
            // Not getApplication(): Robolectric asks for pids while it creates the application.
            Application app = RuntimeEnvironment.application;
            if (app == null) {
                return Collections.emptyMap();
            }
            busy.set(true);
            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                        PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
                Map<String, String> components = new HashMap<>();
                List<ComponentInfo> all = new ArrayList<>(Arrays.asList(info.services));
                all.addAll(Arrays.asList(info.receivers));
                for (ComponentInfo component : all) {
                    if (component.processName != null && !component.processName.equals(app.getPackageName())) {
                        components.put(component.name, component.processName);
                    }
                }
                ownProcessComponents = components;
                return components;
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            } finally {
                busy.set(false);
            }
        }
    }

    private static void takeServiceIntents() {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        synchronized (running) {
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                serviceStarts.add(intent);
                if (intent.getComponent() != null && findRunning(intent.getComponent()) == null) {
                    ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                    info.service = intent.getComponent();
                    // Only service, pid and started are filled; fields such as process, uid and
                    // activeSince keep their defaults, unlike Android's list.
                    info.pid = HostProcess.pidOf(HostProcess.ownProcessComponents().get(intent.getComponent().getClassName()));
                    info.started = true;
                    running.add(info);
                }
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                serviceStops.add(intent);
                running.remove(findRunning(intent.getComponent()));
            }
        }
    }

    private static ActivityManager.RunningServiceInfo findRunning(ComponentName name) {
        for (ActivityManager.RunningServiceInfo info : running) {
            if (info.service.equals(name)) {
                return info;
            }
        }
        return null;
    }

    private Application app;
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private static final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<TextToSpeech, Integer> spoken = new IdentityHashMap<>();
    private final Set<View> servedTextures = Collections.newSetFromMap(new WeakHashMap<>());
    private volatile DartExecutor mainExecutor;
    private FlutterView mainFlutterView;
    private int toastsPrinted;
    private String lcdShown;
    // What the scale stand-ins were told (zero, tare), and how much of each list is printed.
    private static final List<List<String>> SCALE_COMMANDS = Arrays.asList(
            com.example.scaler.AclasScaler.commands, com.qhscale.QHJNIScale.commands, com.zqebsdk.zqebsdk.commands,
            OnePlusOneAndroidSDK.ScalesOS.ScalesSDK.commands, com.sunmi.scalelibrary.ScaleManager.commands,
            com.sankuai.hardware.mthwsrvmgrsdk.MTHardwareCenter.commands);
    private final int[] scaleCommandsPrinted = new int[SCALE_COMMANDS.size()];
    private int nextViewId;
    private int nextStartId;
    private int usbCameras;
    private boolean started;
    private boolean killed;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowTextToSpeech.addLanguageAvailability(Locale.SIMPLIFIED_CHINESE);
        ShadowTextToSpeech.addLanguageAvailability(Locale.TRADITIONAL_CHINESE);
        DartExecutor.dartListener = (executor, channel, method, arguments) -> {
            if (channel.startsWith("flutter/")) {
                return; // lifecycle and navigation messages of the engine itself
            }
            boolean main = mainExecutor == null || executor == mainExecutor;
            out((main ? "push " : "sub-push ") + method + " " + show(arguments));
        };
        String script = System.getProperty("dartside.script", "-");
        try (BufferedReader in = "-".equals(script)
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Paths.get(script), StandardCharsets.UTF_8)) {
            String line;
            while (!killed && (line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] words = line.split("\\s+", 3);
                if (!started && !DEVICE_COMMANDS.contains(words[0])) {
                    start();
                }
                try {
                    command(words);
                } catch (Throwable t) {
                    crash(t);
                }
                if (started) {
                    settle();
                }
            }
        }
        if (!started) {
            start();
        }
        DartExecutor.dartListener = null;
    }

    private void command(String[] w) throws Exception {
        String a = w.length > 1 ? w[1] : null;
        String rest = w.length > 2 ? w[2] : null;
        boolean needsArg = !Arrays.asList("display", "overlay", "usb-camera", "screen").contains(w[0]);
        if (needsArg && a == null || Arrays.asList("pick", "device", "setting").contains(w[0]) && rest == null) {
            out("missing argument: " + String.join(" ", w));
            return;
        }
        switch (w[0]) {
            case "call": call(MAIN_CHANNEL, a, rest); break;
            case "sub": call(SUB_CHANNEL, a, rest); break;
            case "view": showView(a, rest); break;
            case "tap": tapView(a); break;
            case "pick": pick(a, rest); break;
            case "broadcast": broadcast(a, rest); break;
            case "display": ShadowDisplayManager.addDisplay(""); break;
            case "overlay": ShadowSettings.setCanDrawOverlays(true); break;
            case "usb-camera": attachUsbCamera(); break;
            case "device":
                ShadowBuild.setManufacturer(a);
                ShadowBuild.setModel(rest);
                break;
            case "setting": setting(a, rest); break;
            case "screen": screen(); break;
            case "wait": waitFor(Long.parseLong(a)); break;
            case "push-message": PushAgent.serverSends(rest == null ? a : a + " " + rest); break;
            default: out("unknown command: " + String.join(" ", w));
        }
    }

    // ---- Android starting the app ----

    private void start() {
        started = true;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            out("no launcher activity in the manifest");
            return;
        }
        launchActivity(launch);
        settle();
        if (!activities.isEmpty()) {
            for (View v : tree(activities.getLast().get().getWindow().getDecorView())) {
                if (v instanceof FlutterView && ((FlutterView) v).getAttachedFlutterEngine() != null) {
                    mainFlutterView = (FlutterView) v;
                    mainExecutor = mainFlutterView.getAttachedFlutterEngine().getDartExecutor();
                    break;
                }
            }
        }
    }

    private void launchActivity(Intent intent) {
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            name = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (name == null || !name.getPackageName().equals(app.getPackageName())) {
            out("no app here for " + intent);
            return;
        }
        ActivityController<? extends Activity> previous = activities.peek();
        if (previous != null) {
            previous.pause().stop();
        }
        try {
            activities.push(Robolectric.buildActivity(load(name, Activity.class), intent).setup());
        } catch (RuntimeException | LinkageError e) {
            if (previous != null) {
                previous.restart().resume();
            }
            throw e;
        }
    }

    /** Lets the main thread run what is due, then does Android's part: services, activities, surfaces. */
    private void settle() {
        for (int round = 0; round < 50 && !killed; round++) {
            boolean changed = false;
            try {
                shadowOf(Looper.getMainLooper()).idle();
                changed = runServices() | runActivities() | serveSurfaces() | connectSpeech();
            } catch (Throwable t) {
                crash(t);
            }
            printToastsAndSpeech();
            if (ShadowProcess.wasKilled(Process.myPid())) {
                out("killed");
                killed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    private boolean runServices() {
        List<Intent> starts;
        List<Intent> stops;
        synchronized (running) {
            takeServiceIntents();
            starts = new ArrayList<>(serviceStarts);
            stops = new ArrayList<>(serviceStops);
            serviceStarts.clear();
            serviceStops.clear();
        }
        for (Intent intent : starts) {
            ComponentName name = intent.getComponent();
            if (name == null) {
                continue;
            }
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(load(name, Service.class), intent).create();
                services.put(name, service);
            }
            // The value returned by onStartCommand is ignored, so a service that asks to be
            // restarted is never restarted here, as Android would do after a kill.
            service.withIntent(intent).startCommand(0, ++nextStartId);
        }
        for (Intent intent : stops) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent());
            if (service != null) {
                service.destroy();
            }
        }
        return !starts.isEmpty() || !stops.isEmpty();
    }

    private boolean runActivities() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            launchActivity(intent);
            changed = true;
        }
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            activities.pop().pause().stop().destroy();
            if (!activities.isEmpty()) {
                activities.peek().restart().resume();
            }
            changed = true;
        }
        return changed;
    }

    /** Android's renderer makes a shown TextureView's surface available. */
    private boolean serveSurfaces() {
        boolean changed = false;
        for (View root : windows()) {
            for (View v : tree(root)) {
                if (v instanceof android.view.TextureView && v.isAttachedToWindow() && !servedTextures.contains(v)) {
                    android.view.TextureView textureView = (android.view.TextureView) v;
                    android.view.TextureView.SurfaceTextureListener listener = textureView.getSurfaceTextureListener();
                    if (listener == null || textureView.isAvailable()) {
                        continue;
                    }
                    servedTextures.add(v);
                    SurfaceTexture surface = new SurfaceTexture(0);
                    textureView.setSurfaceTexture(surface);
                    // A view that has not been laid out gets a 1x1 surface, whereas Android's
                    // renderer provides the view's laid-out size.
                    listener.onSurfaceTextureAvailable(surface, Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1));
                    changed = true;
                }
            }
        }
        return changed;
    }

    /** Android's speech service connects to a new TextToSpeech: its listener hears onInit. */
    private boolean connectSpeech() {
        TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (last == null || spoken.containsKey(last)) {
            return false;
        }
        spoken.put(last, 0);
        TextToSpeech.OnInitListener listener = ((ShadowTextToSpeech) Shadow.extract(last)).getOnInitListener();
        if (listener != null) {
            // Always reports SUCCESS; Android's speech service can also report ERROR, for example
            // when no engine is installed.
            listener.onInit(TextToSpeech.SUCCESS);
        }
        return true;
    }

    private void printToastsAndSpeech() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            Toast toast = toasts.get(toastsPrinted);
            String text;
            if (toast.getView() != null) {
                StringBuilder sb = new StringBuilder();
                for (View v : tree(toast.getView())) {
                    if (v instanceof TextView) {
                        sb.append(sb.length() > 0 ? " " : "").append(((TextView) v).getText());
                    }
                }
                text = sb.toString();
            } else {
                text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            }
            out("toast " + text);
        }
        for (Map.Entry<TextToSpeech, Integer> entry : spoken.entrySet()) {
            List<String> texts = ((ShadowTextToSpeech) Shadow.extract(entry.getKey())).getSpokenTextList();
            for (int i = entry.getValue(); i < texts.size(); i++) {
                out("speak " + texts.get(i));
            }
            entry.setValue(texts.size());
        }
        String lcd = com.sunmi.printerx.api.LcdApi.shown;
        if (lcd != null && !lcd.equals(lcdShown)) {
            out("lcd " + lcd);
        }
        lcdShown = lcd;
        for (int i = 0; i < SCALE_COMMANDS.size(); i++) {
            List<String> commands = SCALE_COMMANDS.get(i);
            for (; scaleCommandsPrinted[i] < commands.size(); scaleCommandsPrinted[i]++) {
                out("scale " + commands.get(scaleCommandsPrinted[i]));
            }
        }
    }

    private void waitFor(long ms) throws InterruptedException {
        long start = System.currentTimeMillis();
        long done = 0;
        while (done < ms && !killed) {
            Thread.sleep(Math.min(10, ms - done));
            long now = Math.min(ms, System.currentTimeMillis() - start);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - done));
            done = now;
            settle();
        }
    }

    // ---- the Dart side ----

    private void call(String channel, String method, String json) {
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                out("reply " + method + " " + show(value));
            }

            @Override
            public void error(String code, String message, Object details) {
                out("error " + method + " " + code + " " + message + (details == null ? "" : " " + show(details).split("\n")[0]));
            }

            @Override
            public void notImplemented() {
                out("notImplemented " + method);
            }
        };
        if (!DartExecutor.sendFromDart(channel, method, json == null ? null : fromJson(json), result)) {
            out("error " + method + " MissingPluginException no handler on " + channel);
        }
    }

    private void showView(String viewType, String json) {
        PlatformViewFactory factory = mainFlutterView == null ? null
                : mainFlutterView.getAttachedFlutterEngine().getPlatformViewsController().getRegistry().getFactory(viewType);
        if (factory == null) {
            out("error view " + viewType + " is not registered");
            return;
        }
        PlatformView platformView = factory.create(mainFlutterView.getContext(), ++nextViewId, json == null ? null : fromJson(json));
        mainFlutterView.addView(platformView.getView(),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        platformView.onFlutterViewAttached(mainFlutterView);
    }

    // ---- the user ----

    private void tapView(String idName) {
        View v = findOnScreen(idName);
        if (v != null) {
            tap(v);
        }
    }

    private void pick(String idName, String itemText) {
        View v = findOnScreen(idName);
        if (v == null) {
            return;
        }
        tap(v);
        settle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = null;
        if (popup != null && popup.isShowing()) {
            for (View child : tree(popup.getContentView())) {
                if (child instanceof RecyclerView) {
                    list = (RecyclerView) child;
                    break;
                }
            }
        }
        if (list == null || list.getAdapter() == null) {
            out("no drop-down opened by " + idName);
            return;
        }
        if (list.getWidth() == 0) {
            View root = popup.getContentView().getRootView();
            layout(root, popup.getWidth() > 0 ? popup.getWidth() : 480, popup.getHeight() > 0 ? popup.getHeight() : 480);
        }
        Set<String> seen = new java.util.LinkedHashSet<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int i = 0; i < list.getChildCount(); i++) {
                View item = list.getChildAt(i);
                for (View text : tree(item)) {
                    if (text instanceof TextView) {
                        if (itemText.contentEquals(((TextView) text).getText())) {
                            tap(item);
                            return;
                        }
                        seen.add(String.valueOf(((TextView) text).getText()));
                    }
                }
            }
        }
        out("no item " + itemText + " in " + idName + " (items: " + String.join(", ", seen) + ")");
        popup.dismiss();
    }

    private static void layout(View v, int width, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
    }

    /** A finger down and up at the middle of the view. */
    private static void tap(View v) {
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            // A view without size gets performClick instead of touch events, so its touch
            // listeners never run.
            v.performClick();
            return;
        }
        long now = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private View findOnScreen(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0 && id != 0; i--) {
            for (View v : tree(roots.get(i))) {
                if (v.getId() == id && v.isShown()) {
                    return v;
                }
            }
        }
        out("no view " + idName + " on screen");
        return null;
    }

    private void screen() {
        int n = 0;
        for (View root : windows()) {
            CharSequence title = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle() : "";
            out("window " + (++n) + " display " + (root.getDisplay() == null ? "?" : root.getDisplay().getDisplayId()) + " " + title);
            View content = root.findViewById(android.R.id.content);
            print(content != null ? content : root, 1);
        }
    }

    private void print(View v, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(idName(v.getId())).append(' ');
        line.append(v.getClass().getSimpleName().isEmpty() ? v.getClass().getName() : v.getClass().getSimpleName());
        if (v instanceof TextView) {
            line.append(" \"").append(String.valueOf(((TextView) v).getText()).replace("\n", "\\n")).append('"');
        }
        if (v instanceof Checkable) {
            line.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
        }
        if (v.isSelected()) {
            line.append(" selected");
        }
        if (v.getVisibility() != View.VISIBLE) {
            line.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        if (!v.isEnabled()) {
            line.append(" disabled");
        }
        out(line.toString());
        if (v instanceof ViewGroup && v.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), depth + 1);
            }
        }
    }

    private String idName(int id) {
        if (id == View.NO_ID) {
            return "-";
        }
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(id);
        }
    }

    // ---- other apps and the device ----

    private void broadcast(String action, String extras) {
        Intent intent = new Intent(action);
        String key = null;
        for (String word : extras == null ? new String[0] : extras.split("\\s+")) {
            int eq = word.indexOf('=');
            if (eq > 0) {
                key = word.substring(0, eq);
                intent.putExtra(key, word.substring(eq + 1));
            } else if (key != null) {
                intent.putExtra(key, intent.getStringExtra(key) + " " + word); // a value with spaces
            }
        }
        app.sendBroadcast(intent);
    }

    private void attachUsbCamera() {
        int n = ++usbCameras;
        UsbInterface control = new UsbInterface(0, 0, "Video Control", UsbConstants.USB_CLASS_VIDEO, 1, 0);
        UsbInterface streaming = new UsbInterface(1, 0, "Video Streaming", UsbConstants.USB_CLASS_VIDEO, 2, 0);
        control.setEndpoints(new Parcelable[0]);
        streaming.setEndpoints(new Parcelable[0]);
        UsbConfiguration configuration = new UsbConfiguration(1, "Video", 0x80, 250);
        configuration.setInterfaces(new Parcelable[] {control, streaming});
        String serial = "CAM" + n;
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + String.format(Locale.ROOT, "%03d", n + 1),
                0x1234, 0x5600 + n, UsbConstants.USB_CLASS_MISC, 2, 1, "USB", "USB Camera " + n, "1.00",
                new UsbConfiguration[] {configuration}, serial, false, false, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        if (started) {
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        }
    }

    /** A saved setting in the type its text shows: true/false, a whole number, or text ("..." keeps digits text). */
    private static void setting(String key, String value) {
        SPUtils sp = SPUtils.getInstance();
        if (value.equals("true") || value.equals("false")) {
            sp.put(key, Boolean.parseBoolean(value));
        } else if (value.matches("-?\\d{1,18}")) {
            long number = Long.parseLong(value);
            if (number == (int) number) {
                sp.put(key, (int) number);
            } else {
                sp.put(key, number);
            }
        } else if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            sp.put(key, value.substring(1, value.length() - 1));
        } else {
            sp.put(key, value);
        }
    }

    // ---- helpers ----

    private static List<View> windows() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    private static List<View> tree(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        return views;
    }

    private <T> Class<? extends T> load(ComponentName name, Class<T> type) {
        try {
            return Class.forName(name.getClassName(), true, getClass().getClassLoader()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** JSON as Dart's codec would hand it over: whole numbers as int or long, text that is not JSON as a string. */
    private static Object fromJson(String json) {
        try {
            return toJava(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            return json;
        }
    }

    private static Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            e.getAsJsonArray().forEach(item -> list.add(toJava(item)));
            return list;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(entry -> map.put(entry.getKey(), toJava(entry.getValue())));
            return map;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        String number = p.getAsString();
        if (number.matches("-?\\d{1,18}")) {
            long value = Long.parseLong(number);
            // A 19-digit whole number fails the pattern and becomes a Double, whereas Dart's codec
            // would deliver it as a Long.
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        return p.getAsDouble();
    }

    private static String show(Object value) {
        return value instanceof String ? (String) value : GSON.toJson(value);
    }

    private static void crash(Throwable t) {
        out("crash " + t);
        t.printStackTrace();
    }

    private static synchronized void out(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
