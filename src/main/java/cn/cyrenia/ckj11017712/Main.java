/*
 * Start screen. On creation it registers itself as the application's main activity and shows the
 * main layout. It then tries once to fill the shared location fields from the device's last cached
 * fix. Tapping the takeaway orders button opens the takeaway order list. Location is read only
 * when fine-location permission is already granted; nothing here asks for it.
 */
package cn.cyrenia.ckj11017712;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import cn.cyrenia.vertify.activity.take_away.TakeawayOrderList;

/**
 * 启动界面
 */
public class Main extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a static field on HQCHApplication so that other code can reach this activity.
        HQCHApplication.mainActivity = this;
        setContentView(R.layout.main);
        // Runs synchronously before the click listener is set, so any location found is already
        // stored before the order list can be opened.
        initLocation();
        findViewById(R.id.main_btn_takeaway_orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this, TakeawayOrderList.class));
            }
        });
    }

    /**
     * 有定位权限时用设备最近一次的位置填 currentLat、currentLng 和 YYGYContants.LOCATION（"lng,lat"）
     */
    private void initLocation() {
        // Checks this process's own pid and uid. When the permission is missing it returns without
        // touching the fields, so YYGYContants.LOCATION keeps its earlier value ("0,0" unless set
        // elsewhere).
        if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getLastKnownLocation only returns a cached fix and starts no updates. GPS is tried
        // first, and the network provider is asked only when GPS has nothing cached.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            HQCHApplication.currentLat = String.valueOf(location.getLatitude());
            HQCHApplication.currentLng = String.valueOf(location.getLongitude());
            // Longitude comes first. For example, lat 31.2 and lng 121.5 give "121.5,31.2".
            YYGYContants.LOCATION = HQCHApplication.currentLng + "," + HQCHApplication.currentLat;
        }
    }
}
