/*
 * Tests the complaint form for an info release: it is opened with the release id and a title, the
 * reason is typed and submitted, and the stub server's complaints list and the toasts show the
 * outcome.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.cyrenia.AppTestBase;
import cn.cyrenia.ckj11017712.R;

import com.google.gson.JsonObject;

import org.junit.Test;

public class InfoReleaseComplainTest extends AppTestBase {

    private InfoReleaseComplain open(String infoReleaseId) {
        return launch(InfoReleaseComplain.class,
                new Intent().putExtra("infoReleaseId", infoReleaseId).putExtra("title", "投诉"));
    }

    @Test
    public void complaintIsRecordedAndScreenCloses() {
        InfoReleaseComplain screen = open("11");
        assertEquals("投诉", ((TextView) screen.findViewById(R.id.info_complain_tv)).getText().toString());

        ((EditText) screen.findViewById(R.id.info_complain_et)).setText(" 虚假信息 ");
        // The spaces around the reason are trimmed before sending, as the stored reason shows.
        screen.findViewById(R.id.info_complain_btn_submit).performClick();
        waitFor(screen::isFinishing);

        // Taking element 0 relies on the seed having no complaints, which the unknown-release test
        // confirms by expecting size 0.
        JsonObject complaint = server.data.getAsJsonArray("complaints").get(0).getAsJsonObject();
        assertEquals("1", complaint.get("memberId").getAsString());
        assertEquals("11", complaint.get("infoReleaseId").getAsString());
        assertEquals("虚假信息", complaint.get("reason").getAsString());
        assertEquals("提交申诉成功", toast());
    }

    @Test
    public void blankReasonIsRefusedWithoutSending() {
        InfoReleaseComplain screen = open("11");
        ((EditText) screen.findViewById(R.id.info_complain_et)).setText("   ");
        // Spaces alone count as blank, so nothing reaches infoComplain and the screen stays open.
        screen.findViewById(R.id.info_complain_btn_submit).performClick();
        settle();

        assertEquals("请填写原因", toast());
        assertTrue(server.calls("infoComplain").isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void unknownInfoReleaseShowsServerMessageAndStays() {
        // Release 999 is not in the seed; the server's refusal message is toasted and no complaint
        // is stored.
        InfoReleaseComplain screen = open("999");
        ((EditText) screen.findViewById(R.id.info_complain_et)).setText("虚假信息");
        screen.findViewById(R.id.info_complain_btn_submit).performClick();
        waitFor(() -> "该信息不存在或已删除".equals(toast()));

        assertFalse(screen.isFinishing());
        assertEquals(0, server.data.getAsJsonArray("complaints").size());
    }
}
