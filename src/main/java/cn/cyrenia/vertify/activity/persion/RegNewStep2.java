/*
 * Second step of sign-up: it takes the phone, email and password passed in the launching intent,
 * collects a nickname, sex and image verification code, and posts them all to the member web
 * service. A code image is requested as soon as the views are built, and again each time the image
 * is tapped. Both kinds of request go through WebServicePool and report back to one
 * ResponseHandler, which tells them apart by the request code in msg.what. The submitting flag,
 * set before a registration request, stops the confirm button from sending another until a
 * registration reply arrives.
 */
package cn.cyrenia.vertify.activity.persion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.UmentFunction;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.mcd.vo.buy.BuyRegVo;
import cn.cyrenia.mcd.vo.buy.JsonParserBuy;
import cn.cyrenia.mcd.widget.RemoteImageView;
import cn.cyrenia.vertify.activity.buy.BuyBaseAct;
import cn.cyrenia.vertify.base.ClientPersionInfo;
import cn.cyrenia.vertify.network.request.WebServicePool;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册第二步界面
 */
public class RegNewStep2 extends BuyBaseAct implements View.OnClickListener {

    private String getCodeMethod = "getCode";
    private String registerMethod = "registerNew";

    /**
     * The two request codes must differ, because the handler chooses its branch by comparing
     * msg.what with them; being final constants also lets them serve as switch case labels.
     */
    private final int registerRequestCode = 1;
    private final int codeRequestCode = 2;  //获取验证码的请求code

    private Button sureButton, backButton;

    private EditText nickNameEdit, codeEdit;

    RelativeLayout topMenuLayout;

    private ResponseHandler responseHandler;

    private String phone, email, password;
    private BuyRegVo regVo;

    private RemoteImageView codeImage;

    private RadioGroup sexRadioGroup;
    /**
     * Sent as the "sex" value; stays "1" unless the female radio button is checked, which sets
     * "0".
     */
    private String sex = "1";

    /**
     * Set in sendRegister and cleared only in the registration branch of the handler, so a
     * code-image reply never re-enables the confirm button.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_reg_new_step2);
        // The dialog must exist before initViews, since the reply to the first code request
        // dismisses it.
        this.loadDialog = this.createLoadingDialog(R.string.loaddata); // 加载数据对话框
        this.phone = this.getIntent().getStringExtra("phone");
        this.email = this.getIntent().getStringExtra("email");
        this.password = this.getIntent().getStringExtra("password");
        // Created before initViews because the code request sent there passes this handler to
        // WebServicePool.
        this.responseHandler = new ResponseHandler();
        this.initViews();
    }

    private void initViews() {
        sendGetCode(codeRequestCode);

        topMenuLayout = (RelativeLayout) findViewById(R.id.buy_rel_topmenubg);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuLayout);

        sureButton = (Button) findViewById(R.id.buy_reg_step2_btn_sure);
        backButton = (Button) findViewById(R.id.buy_reg_step2_btn_back);

        nickNameEdit = (EditText) findViewById(R.id.buy_reg_step2_et_nikename);
        codeEdit = (EditText) findViewById(R.id.buy_reg_step2_et_code);

        codeImage = (RemoteImageView) findViewById(R.id.buy_reg_step2_img_code);
        sexRadioGroup = (RadioGroup) findViewById(R.id.buy_reg_step2_radio);

        codeImage.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the female button maps to "0"; any other checked id, including the male
                // one, gives "1".
                if (checkedId == R.id.buy_reg_step2_famel) {
                    sex = "0";
                } else {
                    sex = "1";
                }
            }
        });

        this.setTopMenuViewColor();
    }

    @Override
    public void setTopMenuViewColor() {
        FunctionPublic.setTextColorFromRootView(topMenuLayout);

        FunctionPublic.setButtonBg(mContext, backButton,R.drawable.t_back_new,R.drawable.black_back);
    }

    private void checkAndRegister() {

        // Checks run in order and only the first failure shows a toast: empty nickname, nickname
        // over 10 characters after trimming (10 passes, 11 fails), then empty code. The values
        // sent later are untrimmed, so "  ab  " passes here as length 2 but is sent with its
        // spaces.
        if (StringUtil.isNull(nickNameEdit.getText().toString().trim())) {
            this.initToast("请输入昵称", Toast.LENGTH_SHORT);
        } else if (nickNameEdit.getText().toString().trim().length() > 10) {
            this.initToast("昵称长度不能超过10", Toast.LENGTH_SHORT);
        } else if (StringUtil.isNull(codeEdit.getText().toString().trim())) {
            this.initToast("请输入验证码", Toast.LENGTH_SHORT);
        } else {
            loadDialog.show();
            sendRegister(registerRequestCode);
        }

    }

    /**
     * 发送注册请求
     */
    private void sendRegister(int requestCode) {
        // Raised before the request is built so a second tap on confirm is ignored while this one
        // is in flight.
        submitting = true;

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("appId", HQCHApplication.CLIENT_FLAG);
        map.put("nickName", nickNameEdit.getText().toString());
        map.put("sex", sex);
        map.put("email", email);
        map.put("password", password);
        map.put("phone", phone);
        map.put("code", codeEdit.getText().toString());

        // The parameter map is turned into JSON by map2Json and sent to the registerNew method
        // under the member sub-URL.
        WebServicePool wsPool = new WebServicePool(requestCode, this.responseHandler, "json", this.map2Json(map), "http://ws.app.example",
                YYGYContants.BUY_SUBURL_MEMBER, registerMethod);

        wsPool.doRequest(wsPool);
    }

    /**
     * 发送获取验证码的请求
     */
    private void sendGetCode(int requestCode) {
        // The map is empty, so the code request carries no parameters.
        HashMap<String, Object> map = new HashMap<String, Object>();
        WebServicePool wsPool = new WebServicePool(requestCode, this.responseHandler, "json", this.map2Json(map), "http://ws.app.example",
                YYGYContants.BUY_SUBURL_MEMBER, getCodeMethod);

        wsPool.doRequest(wsPool);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.buy_reg_step2_btn_back:
                finish();
                break;
            case R.id.buy_reg_step2_btn_sure:
                if (!submitting) {
                    checkAndRegister();
                }
                break;
            case R.id.buy_reg_step2_img_code:
                // Shown here so the codeRequestCode branch has a dialog to dismiss once the new
                // image URL arrives.
                loadDialog.show();
                sendGetCode(codeRequestCode);
                break;
        }
    }

    class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both branches read the raw JSON reply from the "soresult" bundle key.
            String result = msg.getData().getString("soresult");
            switch (msg.what) {
                case registerRequestCode: // 注册请求
                    loadDialog.dismiss();
                    // Parsed before checkResult so that, on failure, the else branch can still
                    // inspect the return flag.
                    regVo = JsonParserBuy.parseJson2Vo(result, BuyRegVo.class);
                    // checkResult receives the failure and success texts from resources; a true
                    // result takes the success path.
                    if (checkResult(result, RegNewStep2.this.getText(R.string.reg_fail).toString(), RegNewStep2.this.getText(R.string.reg_success).toString())) {

                        if (regVo != null) {//注册成功
                            ClientPersionInfo cpi = new ClientPersionInfo(mContext);
                            cpi.updateUserId(regVo.getId());
                            cpi.updatePhone(regVo.getPhone());
                            cpi.updateUserNikeName(regVo.getNickName());
                            cpi.updateUserSex(regVo.getSex());
                            cpi.updateUserEmail(regVo.getEmail());
                            cpi.updateUserToken(regVo.getToken());
                            cpi.updateUserViewPower(regVo.getUserPowerLevel());
                            cpi.updateUserHeadFace(null);
                            UmentFunction.reportRegisToUmeng(RegNewStep2.this, regVo.getId());
                            UmentFunction.reportLoginToUmeng(RegNewStep2.this, regVo.getId());
                        }

                        // Result 1 tells the calling screen that registration finished; the user
                        // details are stored above whenever the reply could be read.
                        setResult(1);
                        finish();

                        submitting = false;
                    }else{
                        submitting = false;
                        // A failed registration whose reply has retFlag "2" closes the screen with
                        // result -1; any other failure leaves the form open so the user can
                        // correct it and retry.
                        if(regVo != null && "2".equals(regVo.getRetFlag())){
                            setResult(-1);
                            finish();
                        }
                    }
                    break;
                case codeRequestCode:
                    loadDialog.dismiss();
                    // No success text is passed, so a fetched code is shown only through the new
                    // image.
                    if (checkResult(result, "验证码获取失败,请重试", null)) {
                        // The reply's codePngUrl is loaded into the image view; a reply that
                        // cannot be parsed leaves the old image.
                        regVo = JsonParserBuy.parseJson2Vo(result, BuyRegVo.class);
                        if (regVo != null) {
                            codeImage.setImageUrl(regVo.getCodePngUrl());
                        }
                    }else{
                        // On failure the image is given a null URL, clearing the old code so a
                        // stale one cannot be typed.
                        codeImage.setImageUrl(null);
                    }
                    break;
            }
        }
    }

}
