// Launcher: the host's part of starting the app, with Robolectric as the host. It starts the stub
// API server, creates PicassoProvider (Robolectric does not start manifest providers by itself),
// sets up com.elneVio.MainActivity, idles the main looper until the latest videos have come from
// the server, prints the toolbar title and the visible rows, and saves a screenshot to
// target/screenshot.png. Surefire's default patterns skip this class name; run it with
//   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package stubserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.elneVio.MainActivity;
import com.elneVio.R;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer.ensureStarted();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.elneVio.com.squareup.picasso");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Idles until the first rows are laid out, then a little longer so that their thumbnails
        // arrive too; 20 s at most. The looper's clock is moved on with the real one, so that
        // delayed messages (such as Picasso's batched deliveries) run as well.
        long deadline = System.currentTimeMillis() + 20000;
        long settled = Long.MAX_VALUE;
        while (System.currentTimeMillis() < Math.min(deadline, settled)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView list = activity.findViewById(R.id.latest_recycler_view);
            if (settled == Long.MAX_VALUE && list != null && list.getChildCount() > 0) {
                settled = System.currentTimeMillis() + 1500;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar title: " + toolbar.getTitle());
        int rows = 0;
        RecyclerView list = activity.findViewById(R.id.latest_recycler_view);
        if (list != null) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.txtVideoTitle);
                if (title != null) {
                    System.out.println("  " + title.getText());
                    rows++;
                }
            }
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File screenshot = new File("target", "screenshot.png");
        FileOutputStream out = new FileOutputStream(screenshot);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());

        assertTrue("no video rows came from the API server within 20 s", rows > 0);
    }
}
