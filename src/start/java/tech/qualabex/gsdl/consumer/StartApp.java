/*
 * Runs the app end to end in one JVM test against a local API server. It follows the chain of
 * activity starts by draining the shadow application's queue of started intents and building each
 * one, alternating with short main-looper idles and real sleeps so background threads can post
 * back. After about four seconds it renders each activity on MyActivityManager's stack and each
 * dialog still showing, then stops the server.
 */
package tech.qualabex.gsdl.consumer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramerix.androidwidget.utils.MyActivityManager;
import com.pritenor.api.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import tech.qualabex.gsdl.consumer.utils.NetConst;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the Android host. It starts the stand-in API server of stubs/ on a
 * loopback port, points the app at it through NetConst.ServerIp, launches the launcher activity as
 * Android would (and each activity that is started after it), lets the main looper and background
 * work run for a few seconds, writes a PNG of each screen and shown dialog to target/screens/ and
 * prints the activity stack and the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Must be set before the launcher activity is built, so every request made from then on is
        // rewritten to the local server.
        NetConst.setServerIp(ApiServer.start());
        Application app = RuntimeEnvironment.getApplication();
        // Starts from the manifest's launcher intent, as a home screen would; a null here means
        // nothing gets built.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A 4000 ms wall-clock window; each pass looks for new activity starts until it ends.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; ) {
            while (intent != null) {
                // setup takes the activity through create, start, post-create, resume and visible;
                // the class comes from the intent's explicit component, so every started intent
                // must name one.
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                // Activities started during setup, such as Splash opening Main, are queued on the
                // shadow application and taken here, so a chain of starts is built in one pass.
                intent = shadowOf(app).getNextStartedActivity();
            }
            // Runs the main-looper tasks that fall due within the next 100 ms of virtual time, so
            // delayed posts can fire; the real 50 ms sleep lets background threads post back.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            // Picks up activities started by those tasks; each round takes at least 50 ms of real
            // time plus the work done, so at most about 80 rounds fit in the window.
            intent = shadowOf(app).getNextStartedActivity();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        System.out.println("Activity stack (bottom to top):");
        // Only activities that pushed themselves onto MyActivityManager, as MainActivity does in
        // onCreate, are listed and saved.
        for (Activity activity : MyActivityManager.getInstance().getActivityStack()) {
            System.out.println("  " + activity.getClass().getName());
            save(activity.getWindow().getDecorView(), new File(dir, activity.getClass().getSimpleName() + ".png"));
        }
        int index = 0;
        // The shown-dialogs list keeps dialogs shown at any point, so isShowing skips dismissed
        // ones such as an accepted agreement dialog; index numbers the files from 1 in list order.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                save(dialog.getWindow().getDecorView(), new File(dir, "dialog-" + (++index) + "-" + dialog.getClass().getSimpleName() + ".png"));
            }
        }
        ApiServer.stop();
    }

    private static void save(View view, File file) throws Exception {
        // A width of 0 means the view was never laid out; it is measured within at most 720 x 1280
        // px, which is the 360 x 640 dp xhdpi screen at density 2.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Math.max keeps both sides at least 1 px, because createBitmap rejects a zero size; a
        // view measured to 0 gives a 1 x 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + file + ", texts:");
        printTexts(view);
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; buttons print too, since Button extends TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
