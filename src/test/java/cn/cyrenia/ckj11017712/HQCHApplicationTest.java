/*
 * Boots the application and its launcher Main under Robolectric, then checks in one pass the state
 * the application sets up and its static helpers: the resource, temp and image cache directories,
 * the Baidu key flag, the main activity reference, the loading dialog's text, the activity stack
 * and the toast helper. The stack checks need a plain Activity and an AppBaseAct, because
 * finishing and destroying both go through the static stack.
 */
package cn.cyrenia.ckj11017712;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyrenia.vertify.activity.AppBaseAct;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HQCHApplicationTest {

    @Test
    public void startsWithDirectoriesDialogStackAndToast() throws Exception {
        HQCHApplication app = (HQCHApplication) RuntimeEnvironment.getApplication();
        // Main is set up before the checks because the test expects creating it to store it in
        // HQCHApplication.mainActivity.
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertTrue(app.getResourceDir().isDirectory());
        assertTrue(app.getTempDir().isDirectory());
        assertTrue(HQCHApplication.baseImgCachePath.endsWith(File.separator));
        assertTrue(new File(HQCHApplication.baseImgCachePath).isDirectory());
        assertFalse(YYGYContants.HAS_BAIDUKEY);
        assertEquals(main, HQCHApplication.mainActivity);

        Dialog dialog = HQCHApplication.createLoadingDialog(main, R.string.loaddata);
        dialog.show();
        assertEquals(main.getString(R.string.loaddata),
                ((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString());

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // finishActivity() with no argument is expected to finish the activity pushed last, which
        // here is other.
        HQCHApplication.addActivity(other);
        HQCHApplication.finishActivity();
        assertTrue(other.isFinishing());

        ActivityController<AppBaseAct> screen = Robolectric.buildActivity(AppBaseAct.class).setup();
        screen.destroy(); // a screen that closes on its own leaves the stack
        // activityStack has no getter, so its contents are read by reflection; the field is
        // static, hence get(null).
        Field stack = HQCHApplication.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        assertFalse(((List<?>) stack.get(null)).contains(screen.get()));

        app.initToast("欢迎使用", Toast.LENGTH_SHORT);
        assertEquals("欢迎使用", ShadowToast.getTextOfLatestToast());
    }
}
