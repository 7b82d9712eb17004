package im.xinda.youdu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.recyclerview.widget.RecyclerView;
import im.xinda.youdu.host.MediaStoreStandIn;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.model.YDLoginModel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import kotlin.jvm.functions.Function0;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.TempDirectory;

/**
 * Starts the program in its host, Robolectric, as Android would on a phone-sized screen: the
 * application from the manifest, then the manifest's launcher activity with the launcher intent
 * (or, with -Dstart.share, the SEND intent of another app), the main looper run, and each activity
 * that the program starts, in a stack. Prints the texts of each screen and of the windows it shows
 * (dialogs, popups, sheets) and saves a picture of each under target/screens. Not a test: the
 * README's start command runs it. start.steps gives what a person does, separated by ';' (the
 * README lists them). The app's data directory is kept in target/start-data for the next run
 * (-Dstart.fresh=true starts as a new install).
 */
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @Config(qualifiers = "w360dp-h800dp")
    public static class Host {
        private static final File KEPT = new File("build/app/target/start-data");
        private static final File DEVICE = new File("build/app/target/start-device").getAbsoluteFile();
        private final List<ActivityController<?>> stack = new ArrayList<>();
        private final List<Asked> started = new ArrayList<>();
        private Application app;
        private Asked outside;
        private int screens, toasts, registered;
        private String notices = "";

        @org.junit.Test
        public void start() throws Exception {
            long begun = System.currentTimeMillis();
            // The app's directories keep their paths from run to run, as a phone's do, so that the paths
            // that the program stores (its attachments') still lead to the kept files.
            delete(DEVICE);
            RuntimeEnvironment.setTempDirectory(new TempDirectory() {
                @Override
                public java.nio.file.Path createIfNotExists(String name) {
                    File dir = new File(DEVICE, name);
                    dir.mkdirs();
                    return dir.toPath();
                }
            });
            File data = RuntimeEnvironment.getTempDirectory().createIfNotExists("im.xinda.youdu-dataDir").toFile();
            if (Boolean.getBoolean("start.fresh")) delete(KEPT);
            copy(KEPT, data);
            app = RuntimeEnvironment.getApplication();
            Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.out.println("== the program stopped (" + thread.getName() + "):");
                e.printStackTrace(System.out);
                if (crash != null) crash.uncaughtException(thread, e);
            });
            device();
            String share = System.getProperty("start.share", "");
            launch(new IntentForResult(share.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()) : share(share), -1, null), null);
            try {
                pass(100);
                show();
                for (String step : System.getProperty("start.steps", "").split(";")) {
                    if (step.isBlank()) continue;
                    System.out.println("> " + step + " (" + (System.currentTimeMillis() - begun) + " ms)");
                    step(step.substring(0, (step + ":").indexOf(':')), step.substring(Math.min(step.length(), step.indexOf(':') + 1)));
                    pass(200);
                    show();
                }
            } finally {
                android.app.QueuedWork.waitToFinish();
                delete(KEPT);
                copy(data, KEPT);
            }
        }

        private void step(String kind, String arg) throws Exception {
            int equals = arg.indexOf('=');
            switch (kind) {
                case "click": if (!composeClick(arg)) press(find(arg), false); break;
                case "long": press(find(arg), true); break;
                case "hold": hold(byId(arg.substring(0, equals), 0), Long.parseLong(arg.substring(equals + 1))); break;
                case "link": link(arg); break;
                case "press": press(equals < 0 ? byId(arg, 0) : byId(arg.substring(0, equals), Integer.parseInt(arg.substring(equals + 1))), false); break;
                case "type": {
                    String name = arg.substring(0, equals);
                    int hash = name.indexOf('#');
                    View view = hash < 0 ? byId(name, 0) : byId(name.substring(0, hash), Integer.parseInt(name.substring(hash + 1)));
                    if (view instanceof TextView) ((TextView) view).setText(arg.substring(equals + 1));
                    else if (view == null && composeType(name, arg.substring(equals + 1))) System.out.println("  (typed into the compose field that reads \"" + name + "\")");
                    break;
                }
                case "submit": ((TextView) byId(arg, 0)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH); break;
                case "row": row(byId(arg.substring(0, equals), 0), Integer.parseInt(arg.substring(equals + 1))); break;
                case "pull": { // a pull down on the refresh layout with that id name: its spinner and refresh listener
                    View pulled = byId(arg, 0);
                    if (pulled instanceof in.srain.cube.views.ptr.PtrFrameLayout) { // pulled past its header: its refresh begins, with
                        // no scroll of the header (the scroll posts itself until its time has passed, and the clock stands while it runs)
                        ((in.srain.cube.views.ptr.PtrFrameLayout) pulled).autoRefresh(true, 0);
                        break;
                    }
                    androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) pulled;
                    layout.setRefreshing(true);
                    ReflectionHelpers.<androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
                    break;
                }
                case "at": { // a touch at X,Y dp of the top window, for a control that shows no text, description or id
                    float dp = app.getResources().getDisplayMetrics().density;
                    List<View> roots = roots();
                    touch(roots.get(roots.size() - 1), Float.parseFloat(arg.substring(0, arg.indexOf(','))) * dp, Float.parseFloat(arg.substring(arg.indexOf(',') + 1)) * dp);
                    break;
                }
                case "back": back(); break;
                case "wait": pass(Long.parseLong(arg)); break;
                case "answer": answer(arg); break;
                case "allow": allow(); break;
                case "receive": StandInApi.sendAs(arg.substring(0, equals), YDLoginModel.getGid(), arg.substring(equals + 1)); break;
                case "follow": follow(find(v -> v instanceof android.webkit.WebView || v instanceof com.tencent.smtt.sdk.WebView, "as a web page"), arg); break;
                case "tap": tap(find(v -> v instanceof android.webkit.WebView || v instanceof com.tencent.smtt.sdk.WebView, "as a web page"), arg); break;
                case "share": launch(new IntentForResult(share(arg), -1, null), top()); break;
                case "home": stack.get(stack.size() - 1).pause().stop(); foreground(false); break;
                case "notification": {
                    android.app.PendingIntent open = notifications().get(Integer.parseInt(arg)).contentIntent;
                    if (foreground(true)) stack.get(stack.size() - 1).restart().resume().postResume();
                    open.send();
                    break;
                }
                case "read": StandInApi.readAs(arg); break;
                case "call": StandInApi.callAs(arg, YDLoginModel.getGid()); break;
                case "broadcast": broadcast(arg); break;
                default: System.out.println("  (no step " + kind + ")");
            }
        }

        // ---- the activity stack, as Android keeps it ----

        private Activity top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        }

        /**
         * An activity started by another: its request, the activity that started it and the target in that activity (a
         * framework fragment, a permission request) by which Activity.dispatchActivityResult hands the result on.
         */
        private record Asked(IntentForResult start, Activity caller, String target) {
            /** The result goes to the activity that started it, under the request code it was started with. */
            void answer(int code, Intent data) {
                if (start.requestCode >= 0 && caller != null) shadowOf(caller).internalCallDispatchActivityResult(target, start.requestCode, code, data);
            }
        }

        private void launch(IntentForResult start, Activity caller) throws Exception {
            Intent intent = start.intent;
            Asked asked = new Asked(start, caller, start.requestCode < 0 ? null : ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(
                    Shadow.extract(ShadowInstrumentation.getInstrumentation()), "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent)), "target"));
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            String type = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : info != null && app.getPackageName().equals(info.activityInfo.packageName) ? info.activityInfo.name : null;
            if (type == null || (intent.getComponent() != null && !app.getPackageName().equals(intent.getComponent().getPackageName()))) {
                outside = asked;
                System.out.println("== another app: " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras())
                        + " (answer:FILE gives it a file, back cancels)");
                return;
            }
            int mode = app.getPackageManager().getActivityInfo(new ComponentName(app.getPackageName(), type), 0).launchMode;
            ActivityController<?> same = stack.stream().filter(c -> !c.get().isFinishing() && c.get().getClass().getName().equals(type)).reduce((a, b) -> b).orElse(null);
            if (same != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0 && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || ((same.get() == top() || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
                            && (mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)))) {
                for (int i = stack.size() - 1; stack.get(i) != same; i--) stack.get(i).get().finish();
                finished();
                System.out.println("  (new intent to " + type + ")");
                same.newIntent(intent);
                return;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<?> below : stack) below.get().finish();
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.stream().anyMatch(c -> c.get().getClass().getName().equals(type))) {
                int i = stack.size() - 1;
                for (; !stack.get(i).get().getClass().getName().equals(type); i--) stack.get(i).get().finish();
                // Standard mode without FLAG_ACTIVITY_SINGLE_TOP: Android finishes that one too and creates it anew.
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) stack.get(i).get().finish();
            }
            finished();
            ActivityController<?> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            System.out.println("  (starts " + type + ")");
            if (below != null) below.pause();
            ActivityController<?> next = Robolectric.buildActivity(Class.forName(type).asSubclass(Activity.class), intent);
            if (next.create().get().isFinishing()) { // finished in onCreate: Android destroys it, never started
                next.destroy();
                if (below != null) below.resume();
                return;
            }
            stack.add(next.start().postCreate(null).resume().visible());
            im.xinda.youdu.host.CameraStandIn.createSurfaces(top().getWindow().getDecorView()); // the shown window's surfaces
            started.add(asked);
            if (below != null) below.stop();
            task();
        }

        /** The task's top activity, as ActivityManager.getRunningTasks reports it. */
        private void task() {
            ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
            if (!stack.isEmpty()) info.topActivity = top().getComponentName();
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(info));
        }

        /** Takes finished activities off the stack; the one below gets the result of the top one. */
        private void finished() {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (!activity.isFinishing()) continue;
                boolean wasTop = i == stack.size() - 1;
                Asked start = started.remove(i);
                ActivityController<?> gone = stack.remove(i);
                if (wasTop) gone.pause();
                gone.stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<?> below = stack.get(stack.size() - 1);
                    if (start.caller() == below.get()) start.answer(shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    below.restart().resume().postResume();
                }
            }
            task();
        }

        /** Runs the main looper and its threads for ms milliseconds, then follows the activities started. */
        private void pass(long ms) throws Exception {
            org.robolectric.shadows.ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
            for (long t = 0; t <= ms; t += 20) {
                long end = android.os.SystemClock.uptimeMillis() + 20, next;
                while (true) { // as the system does, an activity that the program starts pauses the one below before the looper's next message
                    Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
                    IntentForResult started;
                    while ((started = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult")) != null) {
                        ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivity");
                        boolean[] reached = {false}; // the system's answer comes after the work already posted (the screens that the program closes first)
                        new android.os.Handler(Looper.getMainLooper()).post(() -> reached[0] = true);
                        while (!reached[0]) main.runOneTask();
                        launch(started, top());
                        main.idle();
                    }
                    if (!main.isIdle()) main.runOneTask();
                    else if ((next = main.getNextScheduledTaskTime().toMillis()) != 0 && next <= end) android.os.SystemClock.setCurrentTimeMillis(next);
                    else break;
                }
                android.os.SystemClock.setCurrentTimeMillis(end);
                finished();
                if (t < ms) Thread.sleep(20);
            }
        }

        /** Answers the other app's screen with files, as that app would: written to its output, or as its result. */
        private void answer(String names) throws Exception {
            if (outside == null) {
                System.out.println("  (no other app is asked)");
                return;
            }
            Uri output = outside.start().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
            Intent result = new Intent();
            for (String name : names.split(",")) {
                Uri uri = media(name);
                if (output != null) {
                    try (InputStream in = app.getContentResolver().openInputStream(uri); OutputStream out = app.getContentResolver().openOutputStream(output)) {
                        in.transferTo(out);
                    }
                } else if (result.getData() == null) {
                    result.setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setClipData(ClipData.newRawUri(name, uri));
                } else {
                    result.getClipData().addItem(new ClipData.Item(uri));
                }
            }
            reply(Activity.RESULT_OK, output == null ? result : null);
        }

        /** Answers the system's permission dialog: "Allow" for each permission asked. */
        private void allow() {
            String[] names = outside == null ? null : outside.start().intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (names == null) {
                System.out.println("  (no permission is asked)");
                return;
            }
            shadowOf(app).grantPermissions(names);
            reply(Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        }

        /** The other app's screen closes with a result for the activity that started it. */
        private void reply(int code, Intent data) {
            Asked asked = outside;
            outside = null;
            asked.answer(code, data);
        }

        /** Sends a system broadcast (ACTION, or ACTION?NAME=VALUE&... with text extras) to the receivers that the manifest registers, as the system would, and prints the services that they start. */
        private void broadcast(String what) {
            String[] parts = what.split("[?&]");
            Intent intent = new Intent(parts[0]);
            for (int i = 1; i < parts.length; i++) intent.putExtra(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
            while (shadowOf(app).getNextStartedService() != null) ; // those started before
            app.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) System.out.println("  (starts service " + service.getComponent().getClassName() + ")");
        }

        private void back() throws Exception {
            if (outside != null) {
                reply(Activity.RESULT_CANCELED, null);
                return;
            }
            List<View> roots = roots();
            View window = roots.get(roots.size() - 1);
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }

        // ---- the screen: its windows, their texts and views ----

        private static Activity owner(Context context) {
            while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
            return context instanceof Activity ? (Activity) context : null;
        }

        /** The windows shown, bottom first: the top activity's, and the dialogs, popups and sheets over it. */
        private List<View> roots() {
            List<View> roots = new ArrayList<>();
            List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            for (View window : windows) {
                Activity owner = stack.stream().<Activity>map(c -> c.get()).filter(a -> a.getWindow().getDecorView() == window).findFirst().orElse(owner(window.getContext()));
                if (window.isShown() && (owner == null || owner == top())) roots.add(window);
            }
            if (top() != null && !roots.contains(top().getWindow().getDecorView())) roots.add(0, top().getWindow().getDecorView());
            return roots;
        }

        private void show() throws Exception {
            System.out.println("== " + (outside != null ? "another app" : top() == null ? "no activity" : top().getClass().getName()));
            for (View root : roots()) {
                texts(root);
                save(root);
            }
            for (; toasts < ShadowToast.shownToastCount(); toasts++) System.out.println("  (toast: " + ShadowToast.getTextOfLatestToast() + ")");
            StringBuilder posted = new StringBuilder();
            for (int i = 0; i < notifications().size(); i++) {
                posted.append("  (notification:").append(i).append(" ").append(notifications().get(i).extras.getCharSequence(Notification.EXTRA_TITLE))
                        .append(": ").append(notifications().get(i).extras.getCharSequence(Notification.EXTRA_TEXT)).append(")\n");
            }
            if (!posted.toString().equals(notices)) System.out.print(notices = posted.toString());
        }

        /** The system web view that the view is, or that the program's (Tencent's) web view wraps. */
        private static android.webkit.WebView web(View view) {
            if (view instanceof com.tencent.smtt.sdk.WebView) view = ((com.tencent.smtt.sdk.WebView) view).getView();
            return view instanceof android.webkit.WebView ? (android.webkit.WebView) view : null;
        }

        /** Follows the link that reads text in the web page, as the browser engine would: a page loads in the view, a file goes to its download listener, another scheme to the view's client. */
        private void follow(View shown, String text) throws Exception {
            com.tencent.smtt.sdk.WebView x5 = shown instanceof com.tencent.smtt.sdk.WebView ? (com.tencent.smtt.sdk.WebView) shown : null;
            if (x5 != null && x5.getView() instanceof android.webkit.WebView) shown = x5.getView(); // the system's view inside
            java.net.URL page = new java.net.URL(shown == x5 ? x5.getUrl() : shadowOf((android.webkit.WebView) shown).getLastLoadedUrl());
            java.util.regex.Matcher link = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">" + java.util.regex.Pattern.quote(text) + "</a>")
                    .matcher(new String(page.openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            if (!link.find()) {
                System.out.println("  (no link reads \"" + text + "\")");
                return;
            }
            String url = page.toURI().resolve(link.group(1).replace("&amp;", "&")).toString(); // a relative link, against the page
            if (x5 != null && !url.startsWith("http")) { // another scheme: the view's own client takes it
                android.net.Uri uri = android.net.Uri.parse(url);
                x5.getWebViewClient().shouldOverrideUrlLoading(x5, new com.tencent.smtt.export.external.interfaces.WebResourceRequest() {
                    public android.net.Uri getUrl() { return uri; }
                    public boolean isForMainFrame() { return true; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return true; }
                    public String getMethod() { return "GET"; }
                    public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
                });
                return;
            }
            java.net.URLConnection file = new java.net.URL(url).openConnection();
            if (shown == x5) x5.loadUrl(url);
            else if (file.getContentType().startsWith("text/html")) ((android.webkit.WebView) shown).loadUrl(url);
            else shadowOf((android.webkit.WebView) shown).getDownloadListener().onDownloadStart(url, "", "", file.getContentType(), file.getContentLengthLong());
        }

        /** Runs the script of the button that reads text in the web page, as the browser engine would: its call of an object that the program hands the page (addJavascriptInterface), with its one text argument. */
        private void tap(View shown, String text) throws Exception {
            if (shown instanceof com.tencent.smtt.sdk.WebView) shown = ((com.tencent.smtt.sdk.WebView) shown).getView();
            android.webkit.WebView view = (android.webkit.WebView) shown;
            java.util.regex.Matcher button = java.util.regex.Pattern.compile("<button onclick=\"(\\w+)\\.(\\w+)\\('([^']*)'\\)\">" + java.util.regex.Pattern.quote(text) + "</button>")
                    .matcher(new String(new java.net.URL(shadowOf(view).getLastLoadedUrl()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            Object bridge = button.find() ? shadowOf(view).getJavascriptInterface(button.group(1)) : null;
            if (bridge == null) {
                System.out.println("  (no button of the page's script reads \"" + text + "\")");
                return;
            }
            for (java.lang.reflect.Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(button.group(2)) && method.getParameterCount() == 1 && method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                    method.invoke(bridge, android.text.Html.fromHtml(button.group(3), 0).toString());
                }
            }
        }

        /** Puts the app's process in the foreground or the background, as the home key does; true when it changed. */
        private boolean foreground(boolean on) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
            process.importance = on ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            boolean was = manager.getRunningAppProcesses().stream().anyMatch(p -> p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            shadowOf(manager).setProcesses(List.of(process));
            return was != on;
        }

        /** The notifications that the program has posted and not cancelled. */
        private List<Notification> notifications() {
            return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        }

        private String idName(View view) {
            return view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        }

        /** Prints the texts shown, and the id names by which fields, lists and views without text are reached. */
        private void texts(View view) {
            if (!onScreen(view)) return;
            if (view instanceof ViewRootForTest) composeTexts(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode());
            String id = idName(view);
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            if (view instanceof EditText) System.out.println("  [type:" + id + "] " + (text.length() > 0 ? text : "(" + ((EditText) view).getHint() + ")"));
            else if (text != null && text.length() > 0) System.out.println("  " + text);
            else if (web(view) != null) System.out.println("  (web page " + shadowOf(web(view)).getLastLoadedUrl() + ")");
            else if (id != null && view instanceof AdapterView) System.out.println("  [row:" + id + "=N] " + ((AdapterView<?>) view).getCount() + " rows");
            else if (id != null && view instanceof RecyclerView) System.out.println("  [row:" + id + "=N] " + (((RecyclerView) view).getAdapter() == null ? 0 : ((RecyclerView) view).getAdapter().getItemCount()) + " rows");
            else if (id != null && view.isClickable() && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) System.out.println("  [press:" + id + "]");
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i));
            }
        }

        /** The texts of a compose screen: its semantics nodes that read a text. */
        private static void composeTexts(SemanticsNode node) {
            List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
            if (text != null) for (AnnotatedString line : text) System.out.println("  " + line);
            for (SemanticsNode child : node.getChildren()) composeTexts(child);
        }

        /** Clicks the compose node, in the top window first, that reads the text (or the nearest around it that takes a click). */
        private boolean composeClick(String text) {
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View compose = find(roots.get(i), v -> v instanceof ViewRootForTest && reading(((ViewRootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode(), text) != null);
                SemanticsNode node = compose == null ? null : reading(((ViewRootForTest) compose).getSemanticsOwner().getUnmergedRootSemanticsNode(), text);
                for (; node != null; node = node.getParent()) {
                    AccessibilityAction<Function0<Boolean>> click = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick());
                    if (click != null && click.getAction() != null) {
                        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getDisabled())) System.out.println("  (\"" + text + "\" is disabled: nothing happens)");
                        else click.getAction().invoke();
                        return true;
                    }
                }
            }
            return false;
        }

        /** Types into a compose text field through its set-text action: the field nearest around the node that reads the text (its hint). */
        private boolean composeType(String text, String value) {
            List<View> composes = new ArrayList<>();
            for (View root : roots()) composes(root, composes);
            for (View compose : composes) {
                SemanticsNode node = reading(((ViewRootForTest) compose).getSemanticsOwner().getUnmergedRootSemanticsNode(), text);
                for (; node != null; node = node.getParent()) {
                    SemanticsNode field = settable(node);
                    if (field != null) {
                        AccessibilityAction<kotlin.jvm.functions.Function1<AnnotatedString, Boolean>> set = SemanticsConfigurationKt.getOrNull(field.getConfig(), SemanticsActions.INSTANCE.getSetText());
                        set.getAction().invoke(new AnnotatedString(value, List.of(), List.of()));
                        return true;
                    }
                }
            }
            return false;
        }

        private static void composes(View view, List<View> found) {
            if (view instanceof ViewRootForTest) found.add(view);
            else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) composes(((ViewGroup) view).getChildAt(i), found);
        }

        private static SemanticsNode settable(SemanticsNode node) {
            AccessibilityAction<?> set = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getSetText());
            if (set != null && set.getAction() != null) return node;
            for (SemanticsNode child : node.getChildren()) {
                SemanticsNode found = settable(child);
                if (found != null) return found;
            }
            return null;
        }

        /** The node under this one that reads the text (tests that press a compose screen use it too). */
        public static SemanticsNode reading(SemanticsNode node, String text) {
            List<AnnotatedString> read = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
            if (read != null && read.stream().anyMatch(line -> text.contentEquals(line.getText()))) return node;
            for (SemanticsNode child : node.getChildren()) {
                SemanticsNode found = reading(child, text);
                if (found != null) return found;
            }
            return null;
        }

        private void save(View root) throws Exception {
            if (root.getWidth() == 0 || root.getHeight() == 0) return;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File file = new File("build/app/target/screens/" + (++screens) + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: " + file + ")");
        }

        /** Shown, and not scrolled or clipped off the screen. */
        private static boolean onScreen(View view) {
            return view.isShown() && view.getGlobalVisibleRect(new Rect());
        }

        private static View find(View view, java.util.function.Predicate<View> wanted) {
            if (!onScreen(view)) return null;
            if (wanted.test(view)) return view;
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = find(group.getChildAt(i), wanted);
                    if (found != null) return found;
                }
            }
            return null;
        }

        /** The shown view, in the top window first, that reads the text or has the id name. */
        private View find(java.util.function.Predicate<View> wanted, String what) {
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), wanted);
                if (found != null) return found;
            }
            System.out.println("  (nothing shown " + what + ")");
            return null;
        }

        private View find(String text) {
            return find(v -> (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
                    || (!(v instanceof TextView) && text.equals(String.valueOf(v.getContentDescription()))), "reads \"" + text + "\"");
        }

        /** Taps the link (a clickable span of a shown text) that reads the text. */
        private void link(String text) {
            View view = find(v -> v instanceof TextView && linkReading((TextView) v, text) != null, "links \"" + text + "\"");
            if (view != null) linkReading((TextView) view, text).onClick(view);
        }

        private static android.text.style.ClickableSpan linkReading(TextView view, String text) {
            if (!(view.getText() instanceof android.text.Spanned)) return null;
            android.text.Spanned spanned = (android.text.Spanned) view.getText();
            for (android.text.style.ClickableSpan span : spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)) {
                if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) return span;
            }
            return null;
        }

        /** The n-th shown view (0 the first) with the id name. */
        private View byId(String name, int n) {
            int[] before = {n};
            return find(v -> name.equals(idName(v)) && before[0]-- == 0, "has the id " + name + (n > 0 ? " " + (n + 1) + " times" : ""));
        }

        /** Presses (or long-presses) the view, or the nearest one around it that takes the press, or its list row; a disabled one takes none, as under a finger. */
        private void press(View view, boolean longPress) {
            while (view != null && !(longPress ? view.isLongClickable() : view.isClickable())) {
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    if (!longPress) list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    else if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
                    return;
                }
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view != null && !view.isEnabled()) System.out.println("  (" + (idName(view) != null ? idName(view) : view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : "the view") + " is disabled: nothing happens)");
            else if (view != null && longPress) view.performLongClick();
            else if (view != null && !view.hasOnClickListeners()) touch(view);
            else if (view != null) view.performClick();
        }

        /**
         * A touch down and up at the view's middle, for a view that answers touches itself (a switch).
         * A device draws the frames of the view's own animation between touches, the host only its
         * pictures: half a second of frames (30) is drawn first.
         */
        private static void touch(View view) {
            android.graphics.Canvas frame = new android.graphics.Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
            for (int frames = 0; frames < 30; frames++) view.draw(frame);
            touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
        }

        private static void touch(View view, float x, float y) {
            long now = android.os.SystemClock.uptimeMillis();
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
        }

        /** Holds a finger on the view's middle for ms milliseconds while the program works, then lifts it. */
        private void hold(View view, long ms) throws Exception {
            if (view == null) return;
            long down = android.os.SystemClock.uptimeMillis();
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            pass(ms);
            event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }

        /** Scrolls row n of a list or recycler into view and presses it. */
        private void row(View list, int n) throws Exception {
            if (list instanceof AdapterView) ((AdapterView<?>) list).setSelection(n);
            else if (list instanceof RecyclerView) ((RecyclerView) list).scrollToPosition(n);
            pass(100);
            if (list instanceof AdapterView) {
                AdapterView<?> rows = (AdapterView<?>) list;
                rows.performItemClick(rows.getChildAt(n - rows.getFirstVisiblePosition()), n, rows.getItemIdAtPosition(n));
            } else if (list instanceof RecyclerView) {
                View item = ((RecyclerView) list).findViewHolderForAdapterPosition(n).itemView;
                press(item.hasOnClickListeners() ? item : find(item, v -> v.hasOnClickListeners()), false);
            }
        }

        // ---- the device: its shared storage and media store, and other apps ----

        /** The shared storage, mounted, with the pictures (one solid colour each) and the document that the device holds at start; the package installer. */
        private void device() throws Exception {
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
            im.xinda.youdu.host.CameraStandIn.install(); // the back camera
            File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            picture(new File(camera, "IMG_0001.jpg"), solid(Color.rgb(200, 40, 40)));
            picture(new File(camera, "IMG_0002.jpg"), solid(Color.rgb(40, 160, 60)));
            picture(new File(camera, "IMG_0003.jpg"), solid(Color.rgb(40, 80, 200)));
            picture(new File(camera, "QR_LOGIN.jpg"), qr("youdu_login://1/6f1c2d9e-4b7a-4c11-9e3d-5a8b2f0c7d41"));
            picture(new File(camera, "QR_WEB.jpg"), qr(im.xinda.youdu.server.ReplacementServer.address() + "/help/index.html"));
            picture(new File(camera, "QR_TEXT.jpg"), qr("Room 301, projector code 4821"));
            File document = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Notes.txt");
            document.getParentFile().mkdirs();
            Files.writeString(document.toPath(), "Meeting notes\nBring the quarterly figures.\n");
            register(document, "text/plain", FileColumns.MEDIA_TYPE_DOCUMENT, 0, 0);
            // The package installer, another app that takes a package file before the apps that view every type (priority 1, as a phone's)
            ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
            android.content.IntentFilter apk = new android.content.IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
            apk.addCategory(Intent.CATEGORY_DEFAULT);
            apk.setPriority(1);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apk);
        }

        private static Bitmap solid(int colour) {
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            return bitmap;
        }

        /** Saves a picture into the device's storage and its media store, as a camera app does. */
        /** A QR code of the text, drawn by the zxing library. */
        private static Bitmap qr(String text) throws Exception {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 480, 480);
            Bitmap bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 480; x++) for (int y = 0; y < 480; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            return bitmap;
        }
        private void picture(File file, Bitmap bitmap) throws Exception {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            register(file, "image/jpeg", FileColumns.MEDIA_TYPE_IMAGE, bitmap.getWidth(), bitmap.getHeight());
        }

        private void register(File file, String mime, int mediaType, int width, int height) {
            ContentValues values = new ContentValues();
            values.put(FileColumns.DATA, file.getPath());
            values.put(FileColumns.MIME_TYPE, mime);
            values.put(FileColumns.MEDIA_TYPE, mediaType);
            values.put(FileColumns.WIDTH, width);
            values.put(FileColumns.HEIGHT, height);
            values.put(FileColumns.RELATIVE_PATH, file.getParentFile().getName() + "/");
            values.put(FileColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000 - 60 + ++registered);
            app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        }

        /** The media store's URI of a file of the device by its name. */
        private Uri media(String name) {
            try (Cursor row = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[] {FileColumns._ID}, FileColumns.DISPLAY_NAME + " = ?", new String[] {name}, null)) {
                if (!row.moveToFirst()) throw new IllegalArgumentException("the device holds no file " + name);
                return MediaStore.Files.getContentUri("external", row.getLong(0));
            }
        }

        /** Another app's SEND intent: "text:WORDS", or "file:NAME" (SEND_MULTIPLE for "file:NAME,NAME"); its VIEW intent of a file: "view:NAME". */
        private Intent share(String what) {
            Intent intent = new Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (what.startsWith("text:")) return intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, what.substring(5));
            if (what.startsWith("view:")) return intent.setAction(Intent.ACTION_VIEW).setDataAndType(media(what.substring(5)), app.getContentResolver().getType(media(what.substring(5))));
            ArrayList<Uri> files = new ArrayList<>();
            for (String name : what.substring(what.indexOf(':') + 1).split(",")) files.add(media(name));
            String type = files.stream().map(app.getContentResolver()::getType).reduce((a, b) -> a.equals(b) ? a : "*/*").get();
            if (files.size() == 1) return intent.setType(type).putExtra(Intent.EXTRA_STREAM, files.get(0));
            return intent.setAction(Intent.ACTION_SEND_MULTIPLE).setType(type).putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        }

        // ---- the app's data, kept between runs ----

        private static void copy(File from, File to) throws Exception {
            if (!from.exists()) return;
            try (Stream<java.nio.file.Path> paths = Files.walk(from.toPath())) {
                for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) paths::iterator) {
                    java.nio.file.Path target = to.toPath().resolve(from.toPath().relativize(path));
                    if (Files.isDirectory(path)) Files.createDirectories(target);
                    else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }

        private static void delete(File file) {
            File[] children = file.listFiles();
            if (children != null) for (File child : children) delete(child);
            file.delete();
        }
    }
}
