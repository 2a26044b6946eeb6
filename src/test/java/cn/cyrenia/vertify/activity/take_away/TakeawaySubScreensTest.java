package cn.cyrenia.vertify.activity.take_away;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyrenia.AppTestBase;
import cn.cyrenia.ckj11017712.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The order screen's sub-screens, each opened from its row as a user taps it, answered as a user
 * picks, and the answer handed back to the order screen.
 */
public class TakeawaySubScreensTest extends AppTestBase {

    private TakeAwayCommitOrder order;
    private IntentForResult started;

    @Before
    public void openOrder() {
        order = launch(TakeAwayCommitOrder.class, new Intent().putExtra("shopId", "1")
                .putExtra("productIds", "101,103").putExtra("shopCartId", "c1"));
        waitFor(() -> text(order, R.id.takeaway_commitorder_tv_totalprice).length() > 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return order.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the order screen's row and runs the screen it starts for a result. */
    private <T extends Activity> T tap(int rowId, Class<T> screen) {
        order.findViewById(rowId).performClick();
        started = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** The sub-screen has closed: its result goes back to the order screen. */
    private void answer(Activity sub) {
        assertTrue(sub.isFinishing());
        shadowOf(order).receiveResult(started.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    private ListView loaded(Activity sub, int listId) {
        ListView list = (ListView) sub.findViewById(listId);
        waitFor(() -> list.getCount() > 0);
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void pick(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }
}
