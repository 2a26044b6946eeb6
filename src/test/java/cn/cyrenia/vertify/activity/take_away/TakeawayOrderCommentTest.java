/*
 * Tests the takeaway comment screen, from writing a comment with pictures to reading it back from
 * the order list. pick drives the picture grid: it taps the grid's last entry, checks the
 * image-picker intent, copies a server-made PNG into the app's files and returns it as the picker
 * result. tap finds an order's row in the list, clicks the visible button with a given label and
 * returns the comment-screen intent it started, which tests then launch themselves. send fills in
 * the text and taps submit, and the assertions then check both the screen and what the server
 * stored.
 */
package cn.cyrenia.vertify.activity.take_away;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.cyrenia.AppTestBase;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.mcd.vo.takeaway.TakewayOrderListVo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

public class TakeawayOrderCommentTest extends AppTestBase {

    private TakeawayOrderComment open(String orderId) {
        return launch(TakeawayOrderComment.class, new Intent().putExtra("orderId", orderId));
    }

    private static ListAdapter pics(Activity screen) {
        // The adapter is null until the grid has one, which is why the reading test checks for
        // null before counting.
        return ((GridView) screen.findViewById(R.id.takeaway_comment_gridview)).getAdapter();
    }

    /** Taps the add slot (the last entry) and hands back a picture picked by the system picker. */
    private File pick(Activity screen, String name) throws Exception {
        GridView grid = screen.findViewById(R.id.takeaway_comment_gridview);
        // The last entry is the add slot, so its position is count − 1; performItemClick is given
        // no view.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, last, last);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());

        // The server builds a picture under this name. Its bytes are written to a PNG in the app's
        // files dir, and the screen receives that file's file: Uri as the picker result.
        server.picture(name, Color.ORANGE, name);
        File file = new File(app.getFilesDir(), name + ".png");
        Files.write(file.toPath(), server.file(name + ".png"));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /** The order list's row position of an order, -1 when it is not listed. */
    private static int row(Activity orders, String orderId) {
        // A linear search over the list adapter's items by orderId.
        ListAdapter rows = ((ListView) orders.findViewById(R.id.takeaway_orderlist_lv)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (orderId.equals(((TakewayOrderListVo) rows.getItem(i)).getOrderId())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a button of an order's row in the order list; returns the comment screen intent it starts. */
    private static Intent tap(Activity orders, String orderId, String button) {
        ListView list = orders.findViewById(R.id.takeaway_orderlist_lv);
        // A null convertView makes the adapter inflate a fresh row for this order.
        View row = list.getAdapter().getView(row(orders, orderId), null, list);
        for (int id : new int[] {R.id.takeaway_orderlist_item_btn1, R.id.takeaway_orderlist_item_btn2,
                R.id.takeaway_orderlist_item_btn3}) {
            TextView buttonView = row.findViewById(id);
            // A button must be visible and carry exactly the given label. contentEquals is used
            // because getText returns a CharSequence.
            if (buttonView.getVisibility() == View.VISIBLE && button.contentEquals(buttonView.getText())) {
                buttonView.performClick();
                Intent started = shadowOf(orders).getNextStartedActivity();
                assertEquals(TakeawayOrderComment.class.getName(), started.getComponent().getClassName());
                return started;
            }
        }
        // Fails with the missing label and order when no visible button matches.
        throw new AssertionError(button + " not offered on order " + orderId);
    }

    private void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.takeaway_comment_et)).setText(text);
        screen.findViewById(R.id.takeaway_comment_btn_submit).performClick();
    }

    @Test
    public void commentWithTwoPicturesIsStoredAndReadFromTheOrderList() throws Exception {
        TakeawayOrderList orders = launch(TakeawayOrderList.class, new Intent());
        // Waits until order 501 is listed, meaning the list has loaded.
        waitFor(() -> row(orders, "501") >= 0);
        // The seeded commented order shows its stored text.
        EditText seeded = launch(TakeawayOrderComment.class, tap(orders, "502", "查看评价")).findViewById(R.id.takeaway_comment_et);
        waitFor(() -> "牛肉很足，面有点软".contentEquals(seeded.getText()));
        Intent writing = tap(orders, "501", "评价");
        TakeawayOrderComment screen = launch(TakeawayOrderComment.class, writing);
        // A fresh comment screen holds only the add slot.
        assertEquals(1, pics(screen).getCount());
        File first = pick(screen, "a");
        File second = pick(screen, "b");

        // The two pictures come before the add slot, which shows no cover.
        ListAdapter adapter = pics(screen);
        // Two picked pictures plus the add slot make 3 entries. The add slot's item is the string
        // "000000".
        assertEquals(3, adapter.getCount());
        assertEquals(first.getPath(), adapter.getItem(0));
        assertEquals(second.getPath(), adapter.getItem(1));
        assertEquals("000000", adapter.getItem(2));
        GridView grid = screen.findViewById(R.id.takeaway_comment_gridview);
        settle();
        // settle lets the grid lay out its children before the cover overlay of the first and last
        // cells is compared.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.info_pic_cover).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.info_pic_cover).getVisibility());

        // An empty comment is refused and nothing is sent.
        send(screen, "  ");
        settle();
        assertEquals("请填写评价内容", toast());
        assertTrue(server.calls("/upload").isEmpty());
        assertTrue(server.calls("addOrderComment").isEmpty());

        ((RatingBar) screen.findViewById(R.id.takeaway_comment_rating)).setRating(4);
        send(screen, "味道不错，送得很快");
        waitFor(screen::isFinishing);
        assertEquals("评价成功", toast());
        // The screen ends with RESULT_OK, which the list receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The server marks the order isComm "1" and stores score, text and two picture URLs.
        JsonObject order = server.order("501");
        assertEquals("1", order.get("isComm").getAsString());
        JsonObject comment = order.getAsJsonObject("comment");
        assertEquals("4", comment.get("score").getAsString());
        assertEquals("味道不错，送得很快", comment.get("content").getAsString());
        JsonArray urls = comment.getAsJsonArray("picList");
        assertEquals(2, urls.size());
        // Each URL must serve exactly the bytes of the file picked in the same position, so upload
        // order is kept.
        assertArrayEquals(Files.readAllBytes(first.toPath()), served(urls.get(0).getAsString()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), served(urls.get(1).getAsString()));

        // Back in the list the order now offers 查看评价, which shows the stored score, text and
        // both pictures, and offers no sending.
        shadowOf(orders).receiveResult(writing, Activity.RESULT_OK, null);
        ListAdapter rows = ((ListView) orders.findViewById(R.id.takeaway_orderlist_lv)).getAdapter();
        waitFor(() -> "1".equals(((TakewayOrderListVo) rows.getItem(row(orders, "501"))).getIsComm()));
        TakeawayOrderComment reading = launch(TakeawayOrderComment.class, tap(orders, "501", "查看评价"));
        // In reading mode the grid holds only the two stored pictures, with no add slot.
        waitFor(() -> pics(reading) != null && pics(reading).getCount() == 2);
        assertEquals("味道不错，送得很快", ((EditText) reading.findViewById(R.id.takeaway_comment_et)).getText().toString());
        assertFalse(reading.findViewById(R.id.takeaway_comment_et).isEnabled());
        assertEquals(4f, ((RatingBar) reading.findViewById(R.id.takeaway_comment_rating)).getRating(), 0f);
        assertEquals(urls.get(0).getAsString(), pics(reading).getItem(0));
        assertEquals(View.GONE, reading.findViewById(R.id.takeaway_comment_btn_submit).getVisibility());
        GridView shown = reading.findViewById(R.id.takeaway_comment_gridview);
        // The wait ends only when the second cell has a drawable, meaning the stored picture was
        // loaded from its URL.
        waitFor(() -> shown.getChildCount() == 2
                && ((ImageView) shown.getChildAt(1).findViewById(R.id.info_pic_select_iv)).getDrawable() != null);
    }

    private byte[] served(String url) {
        // The URL must point under the server's /files/. The rest of it is the stored file's name,
        // and null means nothing was stored under that name.
        assertTrue(url, url.startsWith(server.url() + "/files/"));
        byte[] bytes = server.file(url.substring((server.url() + "/files/").length()));
        assertNotNull(bytes);
        return bytes;
    }

    @Test
    public void ninthPictureTakesTheAddSlot() throws Exception {
        TakeawayOrderComment screen = open("501");
        for (int i = 0; i < 9; i++) {
            pick(screen, "p" + i);
        }
        // After n picks below nine the grid holds n + 1 entries. After the ninth it still holds 9,
        // and the last entry is a picture rather than the "000000" add slot.
        assertEquals(9, pics(screen).getCount());
        assertFalse(pics(screen).getItem(8).equals("000000"));
    }

    @Test
    public void unfinishedOrderIsRefused() {
        TakeawayOrderComment screen = open("506");
        // Order 506 is not finished, so the server refuses it. The screen stays open and no
        // comment is stored on the order.
        send(screen, "还没送到");
        waitFor(() -> "订单完成后才能评价".equals(toast()));
        assertFalse(screen.isFinishing());
        assertFalse(server.order("506").has("comment"));
    }
}
