package cn.cyrenia.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.Main;
import cn.cyrenia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric as a phone would (HQCHApplication from the manifest,
 * then the launcher Main) against the stub server, and saves a picture of Main's screen as
 * target/main-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            // Set before Main is built, so the app started below runs against this stub server.
            HQCHApplication.IP_CMS = server.url();
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            View screen = main.getWindow().getDecorView();
            // Measured and laid out at exactly the bitmap's 720x1280, so the drawn screen fills
            // the picture. Any other size here would crop the picture or leave part of it blank.
            screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // This path is relative to the working directory. The target directory must already
            // exist, or FileOutputStream throws.
            File picture = new File(System.getProperty("user.dir"), "target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("App started against " + server.url() + "; Main's screen saved to " + picture);
        } finally {
            // In finally, so the server stops even when start-up or saving the picture fails.
            server.stop();
        }
    }
}
