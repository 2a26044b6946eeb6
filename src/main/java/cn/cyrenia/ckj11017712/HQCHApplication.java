/*
 * Sets up the process-wide state that the rest of the app reads through public static fields:
 * client identity, chat-server and CMS settings, feature switches, location values and image
 * caches. onCreate runs once per process and must build the client helper and the
 * resource-directory generator before anything asks for a directory or the image cache path. It
 * also starts the Baidu map SDK, the Tencent X5 web core and, when a key is set, Umeng analytics.
 * Static helpers track open activities so they can all be finished at once, and build loading
 * dialogs and toasts.
 */
package cn.cyrenia.ckj11017712;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.util.imge.BitmapCache;
import cn.cyrenia.mcd.util.imge.CacheUtil;
import cn.cyrenia.mcd.util.imge.DrawableCache;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.mcd.vo.buy.BuyTempShopMsgVo;
import cn.cyrenia.vertify.base.ClientInitInfoHelpler;
import cn.cyrenia.vertify.base.YygyResourceDirGenerator;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用的Application
 * 注意：打包前记着修改服务器端地址
 */

public class HQCHApplication extends Application {

    /**
     * Assigned in onCreate, so it stays null until the Application has been created; getInstance
     * returns this field.
     */
    public static HQCHApplication instance;
    /**
     * debug模式的开关，默认关掉
     */
    public static boolean DEBUG = false;

    /**
     * 对应服务商表中AppClient表中的ID
     */
    public static String CLIENT_FLAG = "11017712";
    /**
     * 对应服务商表中APPCLIENT的IDENTIFICATION字段
     */
    public static String CLIENT_FLAG_MOUDLE;

    /**
     * 时间标识，用于在线升级判断时间使用
     */
    public final static String timeFlag = "2019-11-07 14:23:022";

    /**
     * 最后一次更新服务器的时间，不注意修改会有问题
     */
    public static String lastUpdateTimeFlag = "2010-09-18 19 :25:00.000";

    /**
     * 图片缓存上传到cms路径
     */
    public static String IMAGE_CACHE_UPLOAD = "upload";

    // ======================包名========================================
    public String PKGNAME = "cn.cyrenia.ckj11017712";
    // ===========================global public attribute =============================================
    public static Main mainActivity;// 资源和activity的绑定

    //======================正式发布修改==========================

    public static String NEWFORM_SUBMIT = "https://h5.forms.example"; //表单提交域名（正式版）
    //********************************************************************************************************
    /**
     * 服务器
     */
    public static String XMPP_SERVER = "www.vendor.example";

    /**
     * 当前登陆用户ServerJID
     */
    public static String currentChatServerJID = null;

    /**
     * 服务器名称
     */
    public static String XMPP_SERVER_NAME = "www.vendor.example";

    /**
     * 服务器端口
     */
    public static int XMPP_PORT = 5222;

    /**
     * android 设备类型
     */
    public static String XMPP_DEVICETYPE = "andorid";

    /**
     * 自己的JID
     */
    public static String selfJid;

    /**
     * 是否有登陆到聊天服务器的资格
     */
    public static int XMPP_HAVE_ROSTER_POWER = 0;

    /**
     * 当前现实界面userJid
     */
    public static String currentUserJid;
    //********************************************************************************************************
    /**
     * 图片缓存路径
     */
    public static String IMAGE_CACHE_PATH = "imgcache";

    /**
     * 图片缓存的完整目录
     */
    public static String baseImgCachePath;

    /**
     * 图片缓存的cache类
     */
    public static CacheUtil cacheUtil;

    /**
     * 缓存图片cache类（网络获取）
     */
    public static BitmapCache mNetworktImageCache;// 从网络获取的Bitmap缓存
    /**
     * 缓存图片类（本地获取）
     */
    public static DrawableCache mLocalDrawableCaches;
    /**
     * 全国打包域名修改处理
     */
    public final static String DOMAIN = "www.vendor.example";// 域名
    /**
     * 域名开始路径 域名修改在这里修改
     */
    public static String IP_CYRENIA_UPDATE = "http://cms.vendor.example";
    /**
     * The secure CMS base address, kept apart from the plain update address above;
     * INTERFACE_VERSION is the path segment for the interface version.
     */
    public static String IP_CMS = "https://cms.vendor.example";
    /**
     * 接口版本
     */
    public final static String INTERFACE_VERSION = "/v2.0";
    public static String TOP_NAV_TEXT_COLOR = "1";
    public static String PERSIONCENTER_DEFAULT_COLOR = "3fc2f9";

    //从接口返回的背景颜色 ，可能会变
    public static String PERSIONCENTER_TOP_COLOR;
    /**
     * Location fields start as empty strings rather than null, so callers can concatenate them
     * before any location has been received.
     */
    public static String currentCity = "";

    //当前界面推送宝贝lat
    public static String currentLat = "";
    //当前界面推送宝贝lng
    public static String currentLng = "";

    //当前定位地址
    public static String currentPosName = "";
    /**
     * 检测更新间隔时间
     */
    public static final int PUSH_TIME = 120 * 1000;
    /**
     * Compared with PUSH_TIME: 120 * 1000 gives 120000 ms, so checks against this timestamp space
     * pushes two minutes apart.
     */
    public static long lastPushTime;//上一次推送时间
    /**
     * Created in onCreate with CLIENT_FLAG; it also supplies the debug switch.
     */
    public static ClientInitInfoHelpler mHelper;
    /**
     * 此处为友盟统计配置信息
     */
    public static final String UMENG_ANDROID_KEY = "";

    /**
     * Static and process-wide; a LinkedList keeps activities in the order they were added, and
     * finishActivity walks it in that order.
     */
    private static List<Activity> activityStack = new LinkedList<Activity>();

    ////////////////////////////////////////////////////////////////////
    public static boolean IS375 = true;//是否375版本
    /**
     * 语音文件播放需要的url
     */
    public static String playingUrl;
    /**
     * 语音文件显示小喇叭需要的imgid
     */
    public static String musicpicUrl;
    /**
     * 是否有第三方登录
     */
    public static boolean haveThirdLogin;
    /**
     * 是否有免费注册
     */
    public static boolean haveFreeLogin;

    /**
     * 微信小程序原始id
     */
    public static String miniAppId;


    /**
     * Every directory accessor below delegates to this generator, so none of them may be called
     * before onCreate sets it.
     */
    public static YygyResourceDirGenerator mDirGenerator;
    /**
     * 如果前后台样式不一致 isIndependent 传递到FunctionPublic
     */
    public static boolean isIndependent = false;

    /**
     *  app 图标
     */
    public static String APP_ICON = "";

    /**
     * 当前 推送过的临时列表，防止当前页面重复推送
     */
    public static ArrayList<BuyTempShopMsgVo> tempMsgVos = new ArrayList<BuyTempShopMsgVo>();

    /**
     * 定位是否开启
     */
    public static boolean isLBSopen = true;

    /**
     * 是否是traditional 中文版本 1为是 否则显示简体
     */
    public static String isTraditional;

    /**
     * 是否是澳门版本  1是繁体中文  2是繁体英文
     */
    public static String isMacao;

    /**
     * 是否聊天在前台
     */
    public static boolean isChatActive = false;
    
    /**
     * 消息
     */
    public static String haveMsg;
    
    /**
     * 服务
     */
    public static String haveService;
    
    /**
     * 发现
     */
    public static String haveSpread;

    /**
     * tieba
     */
    public static String haveTieba;
    
    /**
     * smallapp
     */
    public static String haveMiniApp;

    /**
     * vip会员等级
     */
    public static String vipLevel;

    public static boolean haveInfoLocation = false;

    /**
     * 是否需要定位商家 默认0 不定位 1是定位
     */
    public static String isLocationProSearch = "0";

    /**
     * 是否需要显示范围外商家 默认0 不显示
     */
    public static String isShowOutRange = "0";

    /**
     * 县级市对应的地理位置
     */
    public static String adCode = "";
    public static String cityCode = "";


    public static String isHD;
    public static boolean ISASSIT_VIEW=false;
    @Override
    public void onCreate() {
        super.onCreate();
        // Each process start begins with the default colour; the field can be overwritten later
        // with a colour returned by the server.
        PERSIONCENTER_TOP_COLOR = PERSIONCENTER_DEFAULT_COLOR;
        YYGYContants.IMEI = PublicUtil.getMacAddress(this);
        YYGYContants.VERSION_CODE = PublicUtil.getVersionCode(this, getPackageName());
        YYGYContants.PHONE_NUMBER = "";

        // Must be built before the next check, which reads the debug flag from it.
        mHelper = new ClientInitInfoHelpler(this, CLIENT_FLAG);
        // A DEBUG set to true in code always wins; otherwise the helper decides, so debug is on if
        // either source says so.
        if (!DEBUG) {
            DEBUG = mHelper.getIsDebug();
        }
        mDirGenerator = YygyResourceDirGenerator.getInstance(HQCHApplication.CLIENT_FLAG);
        // Assigned before the cache path below, which reaches the directory through getInstance().
        instance = this;
        initImageCaches();
        // Resource directory, then the cache folder name, wrapped in separators; on Android the
        // result is "<resourceDir>/imgcache/", with a trailing slash so callers can append a file
        // name directly.
        baseImgCachePath = getInstance().getResourceDir() + File.separator + IMAGE_CACHE_PATH + File.separator;
        // Sets HAS_BAIDUKEY from the manifest before the unconditional map SDK start on the next
        // line.
        initBaiduKey();
        SDKInitializer.initialize(this);
        FunctionPublic.closeAndroidPDialog();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();


        // Starts the X5 web core asynchronously; its callbacks are empty, so nothing here learns
        // whether it succeeded.
        initX5Environment();

        // Umeng is set up only when the key is non-empty by StringUtil.isNotNull; otherwise no
        // analytics init happens at all.
        if(StringUtil.isNotNull(UMENG_ANDROID_KEY)) {
            UMConfigure.init(this, UMENG_ANDROID_KEY, "umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        }

    }

    private void initBaiduKey() {
        try {
            // Reads the Baidu API key from the <meta-data> entries in the manifest's application
            // tag; if the bundle has no such entry, getString returns null.
            String value = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.baidu.lbsapi.API_KEY");
            // A key makes the SDK start and the flag true; a null or empty key leaves the flag
            // false.
            if (StringUtil.isNotNull(value)) {
                SDKInitializer.initialize(this);
                YYGYContants.HAS_BAIDUKEY = true;
            } else {
                YYGYContants.HAS_BAIDUKEY = false;
            }
        } catch (Exception e) {
            // Any exception, such as a missing package info or a null metaData bundle, is treated
            // as having no key.
            YYGYContants.HAS_BAIDUKEY = false;
            e.printStackTrace();
        }
    }

    public File getTempDir() {
        return mDirGenerator.getTempDir();
    }

    /**
     * Joins a name onto the resource directory, for example "a.png" gives "<resourceDir>/a.png".
     * The name is not checked, so a name with separators points into subfolders.
     */
    public String getFilePathByName(String name) {
        return mDirGenerator.getResourceDir() + File.separator
                + name;
    }

    /**
     * New caches on each call; onCreate calls it once, so all screens share these three objects.
     */
    private void initImageCaches() {
        mNetworktImageCache = new BitmapCache();
        mLocalDrawableCaches = new DrawableCache();
        cacheUtil = new CacheUtil(this);
    }

    /**
     * 获取资源目录信息
     */
    public File getResourceDir() {
        return mDirGenerator.getResourceDir();
    }

    public File getYygyDir() {
        return mDirGenerator.getyygyDir();
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static HQCHApplication getInstance() {
        return instance;
    }

    /**
     * 设置toast展示信息
     */
    public void initToast(String msg, int length) {
        // Shows the toast through mainActivity, so it depends on that static field having been set
        // to the main screen.
        Toast.makeText(mainActivity, msg, length).show();
    }

    /**
     * 设置toast的资源信息、展示toast
     */
    public void initToast(int x, int length) {
        // Here x is a string resource id, resolved through mainActivity.
        Toast.makeText(mainActivity, x, length).show();
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    /**
     * 创建等待提示框
     */
    public static Dialog createLoadingDialog(Context context, int msg) {
        // Builds a dialog that is not yet shown; the caller must call show() and later dismiss it.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        // msg is a string resource id, passed to setText(int).
        TextView msgTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        // 显示文字
        msgTextView.setText(msg);// 设置加载信息

        // The loading_dialog style sets the dialog's look; the inner dialog_view layout becomes
        // its content, filling the dialog window.
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

        return loadingDialog;
    }

    /**
     * 添加Activity到容器中
     */
    public static void addActivity(Activity activity) {
        // The list holds strong references, so an activity that finishes on its own must be
        // taken out with removeActivity when it is destroyed.
        activityStack.add(activity);
    }

    /**
     * 从容器中移除已销毁的Activity
     */
    public static void removeActivity(Activity activity) {
        // Removing an activity that is not in the list leaves the list unchanged.
        activityStack.remove(activity);
    }

    /**
     * 遍历所有Activity并finish
     */
    public static void finishActivity() {
        // finish() is called on every tracked activity in the order they were added.
        for (Activity activity : activityStack) {
            activity.finish();
        }
        // Clears the list right away, so later removeActivity calls from those activities'
        // onDestroy find nothing left to remove.
        activityStack.clear();

    }


    private void initX5Environment() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isInitX5) {
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // Uses the application context, so the X5 core is not bound to any activity.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

}
