package cn.cyrenia.ckj11017712;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动界面
 */
public class Main extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HQCHApplication.mainActivity = this;
        setContentView(R.layout.main);
    }
}
