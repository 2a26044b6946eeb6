package cn.cyrenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.stubserver.StubServer;
import cn.cyrenia.vertify.base.ClientPersionInfo;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against a fresh stub server, signed in as seed member 1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    protected HQCHApplication app;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, so orders, members and complaints changed by one test
        // never reach the next.
        server = StubServer.start();
        // Must come before any launch(), so screens talk to this test's server.
        HQCHApplication.IP_CMS = server.url();
        app = (HQCHApplication) RuntimeEnvironment.getApplication();
        // Signs in as seed member 1. Tests that need another member call updateUserId again.
        new ClientPersionInfo(app).updateUserId("1");
    }

    @After
    public void stopServer() {
        server.stop();
        // PayTask's answer and hook are static. Resetting them here stops a paid answer leaking
        // into the next test.
        PayTask.setAnswerPaid(false);
        PayTask.setOnPaid(null);
    }

    /** Alipay answers paid, each payment reaching the server first, as Alipay's notice to the seller would. */
    protected void alipayPays() {
        // Keeps only the quoted out_trade_no value: ...out_trade_no="A17"... gives A17. With no
        // match, replaceAll returns the whole order string unchanged.
        PayTask.setOnPaid(orderInfo -> server.markPaid(orderInfo.replaceAll(".*out_trade_no=\"([^\"]*)\".*", "$1")));
        PayTask.setAnswerPaid(true);
    }

    /** Lets the main looper and its clock run until the condition holds (at most 20 s of real time). */
    protected void waitFor(BooleanSupplier condition) {
        long deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        // The condition is checked before each step, so one that already holds costs no step.
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            step();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Lets replies already on their way land (for checks that something did not happen). */
    protected void settle() {
        for (int i = 0; i < 10; i++) {
            step();
        }
    }

    /** Runs the main looper 100 ms on its clock, then gives other threads 20 ms of real time. */
    private static void step() {
        // idleFor moves the paused looper's clock on, so delayed posts run. The sleep gives the
        // server and worker threads real time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
