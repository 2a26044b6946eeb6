/*
 * Shows a confirm dialog naming the start point and the destination. On confirm it builds a geo:
 * URI for the destination and asks an installed map app to open it. Only the destination's
 * coordinates are sent; the start point supplies just its name for the message.
 */
package cn.cyrenia.mcd.util.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 询问是否导航，确定后把 geo: 地址交给手机上的地图应用
 */
public class NativeDialog {
    private final Activity activity;
    private final Location from;
    private final Location to;

    public NativeDialog(Activity activity, Location from, Location to) {
        this.activity = activity;
        this.from = from;
        this.to = to;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("地图导航")
                .setMessage("从" + from.getName() + "导航到" + to.getName())
                .setPositiveButton("导航", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Latitude comes first. For example, 31.2 and 121.5 give
                        // "geo:31.2,121.5?q=31.2,121.5(name)". The name is URI-encoded so that
                        // spaces and parentheses do not break the query.
                        String point = to.getLat() + "," + to.getLng();
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(to.getName()) + ")"));
                        try {
                            // When no app handles geo: URIs, startActivity throws
                            // ActivityNotFoundException and a toast is shown instead of a crash.
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "没有可用的地图应用", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }
}
