package im.xinda.youdu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program in its host, Robolectric, as Android would: the application from the
 * manifest, then the manifest's launcher activity with the launcher intent, the main looper run,
 * and each activity that the program starts after it. Prints the texts visible on each screen (and
 * its dialogs) and saves a picture of it under target/screens. Not a test: the README's start
 * command runs it. The system property start.steps gives what a person does, in order, separated
 * by ';': "click:TEXT" presses the shown view that reads TEXT, "type:ID=TEXT" types TEXT into the
 * view with the id name ID.
 */
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        private Activity current;
        private int screens;

        @org.junit.Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            launch(launcher);
            String steps = System.getProperty("start.steps", "");
            for (String step : steps.split(";")) {
                if (step.isBlank()) continue;
                System.out.println("> " + step);
                if (step.startsWith("click:")) click(step.substring(6));
                else if (step.startsWith("type:")) type(step.substring(5));
                idle();
                show();
            }
        }

        private void launch(Intent intent) throws Exception {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            show();
        }

        private void idle() throws Exception {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while (current != null && (next = shadowOf(current).getNextStartedActivity()) != null) {
                launch(next);
            }
        }

        private List<View> roots() {
            List<View> roots = new ArrayList<>();
            if (current != null && !current.isFinishing()) roots.add(current.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
            }
            return roots;
        }

        private void show() throws Exception {
            System.out.println("== " + (current == null ? "no activity" : current.getClass().getName()));
            for (View root : roots()) {
                texts(root);
                save(root);
            }
        }

        private void texts(View view) {
            if (!view.isShown()) return;
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) System.out.println("  " + text);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i));
            }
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

        private View find(View view, String text) {
            if (!view.isShown()) return null;
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = find(group.getChildAt(i), text);
                    if (found != null) return found;
                }
            }
            return null;
        }

        private void click(String text) {
            for (View root : roots()) {
                View view = find(root, text);
                if (view != null) {
                    while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                    view.performClick();
                    return;
                }
            }
            System.out.println("  (nothing shown reads \"" + text + "\")");
        }

        private void type(String step) {
            String name = step.substring(0, step.indexOf('='));
            int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
            for (View root : roots()) {
                View view = root.findViewById(id);
                if (view instanceof TextView) {
                    ((TextView) view).setText(step.substring(step.indexOf('=') + 1));
                    return;
                }
            }
            System.out.println("  (no view with id " + name + ")");
        }
    }
}
