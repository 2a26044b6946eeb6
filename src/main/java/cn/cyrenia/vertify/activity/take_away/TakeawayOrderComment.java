/*
 * Writes or views the comment on a takeaway order. In write mode, picPaths holds the chosen file
 * paths followed by the ADD_PIC marker, and picks are inserted before the marker. Submitting
 * strips the marker and uploads the files one at a time through FileUploadPool: each UPLOAD reply
 * adds a URL to picUrls and starts the next upload, and once all are done submitComment sends the
 * rating, text and URLs. In check mode, the controls are made read-only and LOAD_COMMENT fills
 * them from the server. CommentHandler routes all three replies by msg.what.
 */
package cn.cyrenia.vertify.activity.take_away;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.mcd.vo.buy.JsonParserBuy;
import cn.cyrenia.mcd.vo.takeaway.TakeawayCommentVo;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.activity.take_away.adapter.TakeAwayPicGridView;
import cn.cyrenia.vertify.network.request.FileUploadPool;
import cn.cyrenia.vertify.network.request.WebServicePool;
import cn.cyrenia.vertify.network.request.WebServiceRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 外卖订单评价：写评价（评分、内容、最多九张图片），或 isCheck 为 true 时查看已写的评价。
 * 调用方传 orderId（String）和 isCheck（boolean，不传为写评价）。
 */
public class TakeawayOrderComment extends AppBaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 添加图片的位置 */
	private static final String ADD_PIC = "000000";
	/**
	 * Request code for the gallery pick; it is used only with startActivityForResult, so sharing
	 * the value 1 with UPLOAD does not clash.
	 */
	private static final int PICK_PIC = 1;
	/**
	 * Message codes that CommentHandler switches on to tell the three server replies apart.
	 */
	private static final int UPLOAD = 1, COMMENT = 2, LOAD_COMMENT = 3;

	private RelativeLayout topMenuLayout;
	private Button backButton, submitButton;
	private TextView titleText;
	private RatingBar ratingBar;
	private EditText contentEdit;
	private GridView picGrid;
	/**
	 * In write mode the ADD_PIC marker is always the last element; in check mode the list is
	 * replaced by the server's URLs, which have no marker.
	 */
	private ArrayList<String> picPaths = new ArrayList<String>();
	/** 提交时要上传的图片和已上传得到的 URL */
	private ArrayList<String> uploadPaths, picUrls;
	/**
	 * content is captured when submit is pressed, so the text sent is the text at that moment,
	 * even though the uploads finish later.
	 */
	private String orderId, content;
	private boolean isCheck;
	private CommentHandler handler;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takeaway_order_comment_layout);
		orderId = getIntent().getStringExtra("orderId");
		// Without the extra this defaults to false, which is write mode.
		isCheck = getIntent().getBooleanExtra("isCheck", false);
		initViews();
		setTopMenuViewColor();
		if (isCheck) {
			loadingDialog.show();
			loadComment(LOAD_COMMENT);
		} else {
			// Seeds the grid with only the add slot, so the first tap opens the picker.
			picPaths.add(ADD_PIC);
			showPics();
		}
	}

	@Override
	public void setTopMenuViewColor() {
		FunctionPublic.setTextColorFromRootView(topMenuLayout);
		FunctionPublic.setButtonBg(mContext, backButton, R.drawable.t_back_new,
				R.drawable.black_back);
	}

	private void initViews() {
		topMenuLayout = (RelativeLayout) findViewById(R.id.takeaway_comment_topmenubg);
		FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuLayout);
		backButton = (Button) findViewById(R.id.takeaway_comment_btn_back);
		titleText = (TextView) findViewById(R.id.takeaway_comment_title);
		ratingBar = (RatingBar) findViewById(R.id.takeaway_comment_rating);
		contentEdit = (EditText) findViewById(R.id.takeaway_comment_et);
		picGrid = (GridView) findViewById(R.id.takeaway_comment_gridview);
		submitButton = (Button) findViewById(R.id.takeaway_comment_btn_submit);
		// Created before any request, because both the submit and load paths show it and every
		// reply path dismisses it.
		loadingDialog = createLoadingDialog(R.string.loaddata);
		handler = new CommentHandler();

		backButton.setOnClickListener(this);
		// In check mode no grid click listener is set, so no picker can be opened there.
		if (isCheck) {
			titleText.setText("查看评价");
			ratingBar.setIsIndicator(true);
			contentEdit.setEnabled(false);
			submitButton.setVisibility(View.GONE);
		} else {
			titleText.setText("评价");
			submitButton.setOnClickListener(this);
			picGrid.setOnItemClickListener(this);
		}
	}

	/**
	 * 适配器只在创建时去掉第十项（添加位），所以图片有变动就重建适配器
	 */
	private void showPics() {
		picGrid.setAdapter(new TakeAwayPicGridView(picPaths, this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the add slot reacts; taps on pictures that were already picked do nothing.
		if (ADD_PIC.equals(parent.getItemAtPosition(position))) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PICK_PIC);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty picks are ignored.
		if (requestCode == PICK_PIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = picPath(data.getData());
			if (path != null) {
				// 放在添加位之前
				picPaths.add(picPaths.size() - 1, path);
				showPics();
			}
		}
	}

	/**
	 * 选中图片的文件路径：file:// 直接取路径，content:// 先复制到缓存目录
	 */
	private String picPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Other URIs are copied into a cache file named with the current time, because the upload
		// needs a file path; the copy is not deleted here.
		File file = new File(getCacheDir(), "comment_" + System.currentTimeMillis());
		try (InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, which ends the loop; the try-with-resources closes
			// both streams.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			initToast("读取图片失败");
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takeaway_comment_btn_back:
			finish();
			break;
		case R.id.takeaway_comment_btn_submit:
			// Trimmed first, so text made only of whitespace is rejected as empty.
			content = contentEdit.getText().toString().trim();
			if (StringUtil.isNull(content)) {
				initToast("请填写评价内容");
			} else {
				loadingDialog.show();
				// Copied so that removing the marker does not change the list the grid shows.
				uploadPaths = new ArrayList<String>(picPaths);
				uploadPaths.remove(ADD_PIC);
				// Reset on every submit; its size is also the index of the next file to upload.
				picUrls = new ArrayList<String>();
				uploadNext();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 逐张上传图片，都传完后提交评价
	 */
	private void uploadNext() {
		// Example: with 3 paths and 2 URLs, this uploads uploadPaths.get(2); after the third URL
		// the sizes match and the comment is sent. With no pictures it submits at once.
		if (picUrls.size() < uploadPaths.size()) {
			FileUploadPool pool = new FileUploadPool(UPLOAD, handler, uploadPaths.get(picUrls.size()));
			pool.doRequest(pool);
		} else {
			submitComment(COMMENT);
		}
	}

	private void submitComment(int code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appId", HQCHApplication.CLIENT_FLAG);
		map.put("memberId", getInfo().getUserId());
		map.put("orderId", orderId);
		// The cast truncates half stars: a rating of 3.5 is sent as "3".
		map.put("score", String.valueOf((int) ratingBar.getRating()));
		map.put("content", content);
		// The list of URLs is put in as-is, which is why this map uses Object values.
		map.put("picList", picUrls);
		WebServicePool pool = new WebServicePool(code, handler, "json", map2Json(map), "http://ws.service.example",
				YYGYContants.TAKE_AWAY, "addOrderComment");
		pool.doRequest(pool);
	}

	private void loadComment(int code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appId", HQCHApplication.CLIENT_FLAG);
		map.put("memberId", getInfo().getUserId());
		map.put("orderId", orderId);
		WebServicePool pool = new WebServicePool(code, handler, "json", map2Json(map), "http://ws.service.example",
				YYGYContants.TAKE_AWAY, "getOrderComment");
		pool.doRequest(pool);
	}

	class CommentHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String soString = msg.getData().getString("soresult");
			switch (msg.what) {
			case UPLOAD:
				// A failed upload stops the chain and closes the dialog; the next submit starts
				// over, uploading every picture again.
				if (WebServiceRequest.WEB_ERROR.equals(soString) || WebServiceRequest.NO_DATA.equals(soString)) {
					loadingDialog.dismiss();
					initToast("图片上传失败");
				} else {
					// The reply string itself is taken as the uploaded picture's URL.
					picUrls.add(soString);
					uploadNext();
				}
				break;
			case COMMENT:
				loadingDialog.dismiss();
				// On success the caller gets RESULT_OK and the screen closes; on failure it stays
				// open so the user can submit again.
				if (checkResult(soString, "评价失败", "评价成功")) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			case LOAD_COMMENT:
				loadingDialog.dismiss();
				if (checkResultShowRet(soString, "获取评价失败")) {
					TakeawayCommentVo vo = JsonParserBuy.parseJson2Vo(soString, TakeawayCommentVo.class);
					// The score is converted with FunctionPublic.str2int before being set on the
					// rating bar.
					ratingBar.setRating(FunctionPublic.str2int(vo.getScore()));
					contentEdit.setText(vo.getContent());
					// The picture list is replaced with the server's URLs, or an empty list if
					// there are none; no add slot is added, and the grid has no click listener in
					// this mode.
					picPaths = vo.getPicList() == null ? new ArrayList<String>() : vo.getPicList();
					showPics();
				}
				break;
			default:
				break;
			}
		}
	}
}
