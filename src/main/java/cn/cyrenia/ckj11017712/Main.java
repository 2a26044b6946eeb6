package cn.cyrenia.ckj11017712;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.cyrenia.vertify.activity.take_away.TakeawayOrderList;

/**
 * 启动界面
 */
public class Main extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HQCHApplication.mainActivity = this;
        setContentView(R.layout.main);
        findViewById(R.id.main_btn_takeaway_orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this, TakeawayOrderList.class));
            }
        });
    }
}
