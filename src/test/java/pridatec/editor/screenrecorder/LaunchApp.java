/*
 * Launches the service the same way the tests do, lets 2 s of startup work run, then positions
 * each overlay window on a light gray canvas of the display's real size. Each window's frame comes
 * from its gravity and x and y offsets; every window is printed with its frame and visibility, and
 * only visible ones are drawn. The notification's title and text are printed last, after which the
 * bitmap is written as a PNG.
 */
package pridatec.editor.screenrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

// Starts the app as Android would (README: mvn -B test -Dtest=LaunchApp), prints its overlay
// windows and foreground notification, and draws the windows into target/screen.png. Not a test:
// the test run leaves it out.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        FloatingService service = TestSupport.launch().get();
        // Two seconds of main-looper time let posted startup work finish so windows have their
        // final size.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Point screen = new Point();
        service.windowManager.getDefaultDisplay().getRealSize(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.x, screen.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        for (View window : TestSupport.windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            Rect frame = new Rect();
            // Computes the frame as the window manager would: for TOP|LEFT gravity with x 0 and y
            // 321, the frame's top-left is 0,321.
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, screen.x, screen.y), params.x, params.y, frame);
            System.out.println("window " + describe(window) + " at " + frame.left + "," + frame.top
                    + " size " + window.getWidth() + "x" + window.getHeight()
                    + (window.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
            if (window.getVisibility() == View.VISIBLE) {
                // Save and restore keep each window's translation from adding onto the next one's.
                canvas.save();
                canvas.translate(frame.left, frame.top);
                window.draw(canvas);
                canvas.restore();
            }
        }
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
        // The stream closes even if compress throws; the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn into target/screen.png");
    }

    // The window's root view and the ids of the views in it.
    private static String describe(View view) {
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName());
        // Views without an id add no name, since getResourceEntryName needs a real resource id.
        if (view.getId() != View.NO_ID) {
            text.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getId() != View.NO_ID) {
                    // The bracket is opened by the id of child 0; later ids are joined with
                    // commas.
                    text.append(i == 0 ? " [" : ", ").append(child.getResources().getResourceEntryName(child.getId()));
                }
            }
            // The closing bracket is added only when an opening one was written.
            if (text.indexOf("[") > 0) {
                text.append("]");
            }
        }
        return text.toString();
    }
}
