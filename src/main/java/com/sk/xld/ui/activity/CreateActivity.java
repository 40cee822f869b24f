/*
 * Shows a form for creating a new event or editing an existing one, with a cover image, start and
 * end times and text fields. If the launching intent carries an "activity_id", getActivityDetail
 * loads that event into "results" and initView fills the form from it. The screen is in edit mode
 * whenever "results" is non-null. menuSubmit validates the form through checkData. In create mode
 * the cropped cover file is first uploaded by uploadActivityImage, whose returned URL then goes to
 * commit. In edit mode commit is called directly with the stored cover URL. The time-picker
 * listener enforces ordering rules on each pick, and the back actions ask for confirmation only in
 * edit mode.
 */
package com.sk.xld.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solmevo.view.SlideDateTimeListener;
import com.solmevo.view.SlideDateTimePicker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sk.xld.AppConfig;
import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.bean.ActivityResultData;
import com.sk.xld.ui.base.BaseActivity;
import com.sk.xld.ui.tool.ClipPictureActivity;
import com.sk.xld.util.CameraUtil;
import com.sk.xld.util.ProgressDialogUtil;
import com.sk.xld.util.StringUtils;
import com.sk.xld.util.ToastUtil;
import com.sk.xld.volley.ObjectResult;
import com.sk.xld.volley.Result;
import com.sk.xld.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
public class CreateActivity extends BaseActivity {
	
	/**
	 * Request codes that onActivityResult uses to tell which launched screen is returning.
	 */
	private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 1;
	private static final int REQUEST_CODE_PICK_CROP_PHOTO = 2;
	private static final int REQUEST_CODE_CROP_PHOTO = 3;
	
	EditText txt_title , txt_address , txt_sponsor , txt_max_pro , txt_detail , txt_tags;
	/**
	 * Null in create mode and the loaded event in edit mode; submit, back handling and commit's
	 * choice of URL all branch on it.
	 */
	ActivityResultData results;
	ImageView img_activity_bg;
	Button btn_upload_image;
	ProgressDialog mProgressDialog;
	final String requestTag = "create_action";
	/**
	 * Holds the cropped cover written by onActivityResult; create-mode submit requires it to exist
	 * on disk.
	 */
	private File mCurrentFile;
	/**
	 * Output target for the camera flow; onActivityResult swaps it for a fresh crop output before
	 * cropping.
	 */
	private Uri mNewPhotoUri;
	
     @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_activity_layout);
		super.initView(R.string.create_activity_title, 2);
		initView();
		
		// A missing or empty id leaves "results" null, so the screen stays in create mode.
		String activity_id = getIntent().getStringExtra("activity_id");
    	if(activity_id != null && !activity_id.isEmpty()){
    		getActivityDetail(activity_id);
    	}
		
	}
     
    /**
     * In create mode checkData receives the local file path as the cover, and uploadActivityImage
     * later replaces it with the server URL. In edit mode the stored cover URL is sent unchanged,
     * so a cover cropped during editing is not uploaded here. A null from checkData means a toast
     * or field error was already shown, so nothing further happens.
     */
    public void menuSubmit(View v){
		if(results == null){
			if(mCurrentFile != null && mCurrentFile.exists()){
				ActivityResultData resultdata = checkData(mCurrentFile.getPath());
				if(resultdata != null){
					uploadActivityImage(resultdata);
				}
			}else{
				showLoginDialog("请选择活动封面图片");
			}
		}else{
			if(TextUtils.isEmpty(results.getCoverurl())){
				showLoginDialog("请选择活动封面图片");
			}else{
				ActivityResultData resultdata = checkData(results.getCoverurl());
				if(resultdata != null){
					commit(resultdata);
				}
			}
		}
	}
    
	/**
	 * Runs in onCreate, and in edit mode once more after the detail loads. The form is pre-filled
	 * only when "results" is set.
	 */
	public void initView(){
		// Recreated on every initView call, so the edit-mode rerun replaces the dialog that
		// getActivityDetail had just dismissed.
		mProgressDialog = ProgressDialogUtil.init(this, null,
				getString(R.string.please_wait), false, false);
		img_activity_bg = (ImageView) findViewById(R.id.img_activity_bg);
		
		btn_upload_image = (Button) findViewById(R.id.btn_upload_image);
		btn_upload_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectAvatarDialog();
			}
		});
		
		txt_title = (EditText) findViewById(R.id.txt_title);

		start_time = (TextView) findViewById(R.id.txt_start_time);
		end_time = (TextView) findViewById(R.id.txt_end_time);
		txt_tags = (EditText) findViewById(R.id.txt_tags);
		txt_address = (EditText) findViewById(R.id.txt_address);
		txt_sponsor = (EditText) findViewById(R.id.txt_sponsor);
		txt_max_pro = (EditText) findViewById(R.id.txt_max_pro);
		txt_detail = (EditText) findViewById(R.id.txt_detail);
		
		// These four calls let the detail field wrap over several lines instead of scrolling as
		// one line.
		txt_detail.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		txt_detail.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		txt_detail.setSingleLine(false);
		txt_detail.setHorizontallyScrolling( false );
		
		if(results != null){
			// The stored times are in seconds and are scaled to milliseconds here. Setting the
			// *_str fields as well lets checkData accept the loaded times without picking them
			// again.
			start_date = new Date(results.getStarttime()*1000L);
			start_date_str = mFormatter.format(start_date);
			start_time.setText(showFormatter.format(start_date));
			
			end_date = new Date(results.getEndtime()*1000L);
			end_date_str = mFormatter.format(end_date);
			end_time.setText(showFormatter.format(end_date));
			
			txt_title.setText(results.getTitle());
			txt_tags.setText(results.getTags());
			txt_address.setText(results.getAddress());
			txt_sponsor.setText(results.getSponsor());
			// Maxnum is an int, so it is concatenated with "" to give setText a string.
			txt_max_pro.setText(results.getMaxnum() + "");
			txt_detail.setText(results.getDetail());
			
			if(results.getCoverurl() != null && !results.getCoverurl().isEmpty()){
				ImageLoader.getInstance().displayImage(results.getCoverurl(), img_activity_bg, MyApplication.mAvatarNormalImageOptions);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on for the three known codes; a cancelled result is silently
		// ignored.
		if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) { // 拍照操作返回
			if (resultCode == Activity.RESULT_OK) {
				if (mNewPhotoUri != null) {
					// 为拍照获得的图片生成裁剪输出位置并裁剪
					Uri oldPhotoUri = mNewPhotoUri;
					// The captured photo is cropped at a 1:1 aspect ratio to 300 by 300 into a new
					// output URI, and the crop result comes back under REQUEST_CODE_CROP_PHOTO.
					mNewPhotoUri = CameraUtil
							.getOutputMediaFileUri(this, 1);
					CameraUtil.cropImage(this, oldPhotoUri, mNewPhotoUri,
							REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
				} else {
					showLoginDialog(getString(R.string.c_photo_album_failed));
				}
			}
		} else if (requestCode == REQUEST_CODE_PICK_CROP_PHOTO) { // 从相册中选取照片返回
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {
					// A gallery pick is turned into a file path and handed to ClipPictureActivity,
					// whose result also returns as REQUEST_CODE_CROP_PHOTO.
					String path = CameraUtil.getImagePathFromUri(this,
							data.getData());
					Intent intent = new Intent(this,ClipPictureActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
				} else {
					showLoginDialog(getString(R.string.c_photo_album_failed));
				}
			}
		} else if (requestCode == REQUEST_CODE_CROP_PHOTO) { // 裁剪返回
			if (resultCode == Activity.RESULT_OK) {
				if(data == null){
					return ;
				}
				//解析私有图片裁剪
				byte[] bis = data.getByteArrayExtra("bitmap");
				// The crop screen returns the image as a byte array under "bitmap". It is decoded,
				// written to a file that becomes mCurrentFile, and shown as the preview.
				Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
				mCurrentFile = CameraUtil.createCurrentFile(mContext, bitmap);
				img_activity_bg.setImageBitmap(bitmap);
			}
		} else {
			// Any request code other than the three above shows the crop-failure dialog.
			showLoginDialog(getString(R.string.c_crop_failed));
		}
	}
	
	/**
	 * Offers two items: index 0 opens the gallery picker, and choosing Cancel just dismisses the
	 * dialog.
	 */
	private void showSelectAvatarDialog(){
		String[] items = new String[] { getString(R.string.c_photo_album),
				getString(R.string.cancel)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.select_cover_image)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							selectPhoto();
						}
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	private void selectPhoto() {
		CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
	}
	
	/**
	 * Start and end times are read from the start_date/end_date fields, not from resultdata, whose
	 * times checkData stored in milliseconds. This method never shows the progress dialog itself.
	 * Its listeners dismiss the one opened by uploadActivityImage in create mode.
	 */
	public void commit(ActivityResultData resultdata){
		Map<String, String> params = new HashMap<String, String>();

		params.put("userId", MyApplication.getInstance().getmUser().getUserId());

		params.put("title", resultdata.getTitle());
		// The milliseconds are divided by 1000 to give whole seconds, matching the seconds that
		// initView multiplies back.
		params.put("starttime", start_date.getTime()/1000 + "");
		params.put("endtime", end_date.getTime()/1000 + "");
		params.put("address", resultdata.getAddress());
		params.put("sponsor", resultdata.getSponsor());
		params.put("tags", resultdata.getTags());
		params.put("maxnum", resultdata.getMaxnum() + "");
		// The minimum participant count is always sent as the fixed value "5"; the form has no
		// field for it.
		params.put("minnum", "5");
		params.put("detail", resultdata.getDetail());
		Log.i(TAG, params.toString());
		
		// The password and the cover URL are added after the log call, so they never show in the
		// logged parameters.
		params.put("password", MyApplication.getInstance().getmUser().getPassword());
		params.put("coverurl", resultdata.getCoverurl());
		String url = null;
		// Edit mode posts to the update endpoint and adds the event id, which checkData copied
		// from "results".
		if(results != null){
			url = AppConfig.update_activity;
			params.put("id", resultdata.getId());
		}else{
			url = AppConfig.create_activity;
		}
		StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
				url,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "网络不通,修改失败！");
						CreateActivity.this.showLoginDialog(getString(R.string.net_exception));
						ProgressDialogUtil.dismiss(mProgressDialog);
					}
				},
				new StringJsonObjectRequest.Listener<Void>() {

					@Override
					public void onResponse(ObjectResult<Void> result) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						
						if (result == null) {
							CreateActivity.this.showLoginDialog(getString(R.string.data_exception));
							return;
						}
						
						// A resultCode of 1 means success. CREATE_ACTIVITY_OK_RESULT tells the caller to
						// refresh before this screen closes.
						if(result.getResultCode() == 1){
							ToastUtil.showToast(mContext, "创建成功，请耐心等待官方的审核！");
							setResult(ActivityFragment.CREATE_ACTIVITY_OK_RESULT);
							finish();
							return ;
						}

						// A non-success reply leaves the screen open, showing the server's message
						// or a generic failure text when it is empty.
						if (TextUtils.isEmpty(result.getResultMsg())) {
							ToastUtil.showToast(mContext, "添加失败！");
						} else {
							ToastUtil.showToast(mContext, result.getResultMsg());
						}
					}
				}, Void.class, params);
		request.setTag(requestTag);
		addDefaultRequest(request);
	}
	
	/**
	 * Stores the clicked row's id in view_id before opening the picker, because the shared
	 * listener reads view_id to know which field the chosen date belongs to. The picker starts at
	 * the current value for that field, or at now if it is empty.
	 */
	public void activityOpentOption(View v){
		view_id = v.getId();
		switch (view_id) {
		case R.id.linear_start_time:
			if(start_date != null){
				selectDateTime(v.getId(),start_date);
			}else{
				selectDateTime(v.getId(),new Date());
			}
			break;
		case R.id.linear_end_time:
			if(end_date != null){
				selectDateTime(v.getId(),end_date);
			}else{
				selectDateTime(v.getId(),new Date());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * mFormatter fills the *_str fields, showFormatter gives the displayed text, and dateFormatter
	 * reduces a time to its calendar day for same-day checks.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat showFormatter = new SimpleDateFormat("yy-MM-dd EE hh:mm aa");
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	
	private TextView start_time,end_time;
	private Date start_date,end_date;
	/**
	 * Set by activityOpentOption and read by the listener when a pick or cancel arrives; other ids
	 * fall to the default case and change nothing.
	 */
	int view_id = 0;
	/**
	 * checkData treats an empty string here as "time not chosen", so each rejection or cancel
	 * resets it to "" alongside the Date.
	 */
	private String start_date_str = "",end_date_str = "";
	
	/**
	 * The view_id parameter is not read here; the listener relies on the view_id field set
	 * beforehand. The picker blocks dates before the moment it opens and uses a 24-hour clock.
	 */
	public void selectDateTime(int view_id,Date date){
		new SlideDateTimePicker.Builder(getSupportFragmentManager())
		.setListener(listener)
		.setInitialDate(date)
		.setMinDate(new Date())
		.setIs24HourTime(true)
		.build()
		.show();
	}

	/**
	 * On each pick, a start must come before the chosen end and an end must come after the chosen
	 * start. On the same calendar day they must be at least an hour apart: 09:10 to 10:10 passes,
	 * while 09:50 to 10:05 is rejected. A rejected pick clears that field, so checkData will refuse
	 * to submit.
	 */
	private SlideDateTimeListener listener = new SlideDateTimeListener() {

		@Override
		public void onDateTimeSet(Date date)
		{
			switch (view_id) {
			case R.id.linear_start_time:
				if(end_date != null){
					if(date.before(end_date)){
						// The one-hour minimum only applies when both times fall on the same day.
						// For example, 23:30 to 00:10 the next day is accepted even though the gap
						// is 40 minutes.
						if(dateFormatter.format(date).equals(dateFormatter.format(end_date))){
							if(end_date.getTime() - date.getTime() >= 3600 * 1000){
								start_date = date;
								start_date_str = mFormatter.format(date);
								start_time.setText(showFormatter.format(date));
							}else{
								start_date = null;
								start_date_str = "";
								start_time.setText("");
								ToastUtil.showToast(CreateActivity.this, "活动开始时间与结束时间太短至少是一个小时间隔！请重选");
							}
						}else{
							start_date = date;
							start_date_str = mFormatter.format(date);
							start_time.setText(showFormatter.format(date));
						}
					}else{
						start_date = null;
						start_date_str = "";
						start_time.setText("");
						ToastUtil.showToast(CreateActivity.this, "活动开始时间不能再结束时间之后！请重选");
					}
				}else{
					// With no end chosen, the start is only checked against today's date, at day
					// granularity.
					if(compare_date(date,new Date())){
						start_date = date;
						start_date_str = mFormatter.format(date);
						start_time.setText(showFormatter.format(date));
					}else{
						start_date = null;
						start_date_str = "";
						start_time.setText("");
						ToastUtil.showToast(CreateActivity.this, "活动开始时间必须从今天起！请重选");
					}
				}
				break;
			case R.id.linear_end_time:
				// Mirrors the start-time branch, with the new date as the end and start_date as
				// the reference.
				if(start_date != null){
					if(start_date.before(date)){
						if(dateFormatter.format(date).equals(dateFormatter.format(start_date))){
							if(date.getTime() - start_date.getTime() >= 3600 * 1000){
								end_date = date;
								end_date_str = mFormatter.format(date);
								end_time.setText(showFormatter.format(date));
							}else{
								end_date = null;
								end_date_str = "";
								end_time.setText("");
								ToastUtil.showToast(CreateActivity.this, "活动开始时间与结束时间太短至少是一个小时间隔！请重选");
							}
						}else{
							end_date = date;
							end_date_str = mFormatter.format(date);
							end_time.setText(showFormatter.format(date));
						}
					}else{
						end_date = null;
						end_date_str = "";
						end_time.setText("");
						ToastUtil.showToast(CreateActivity.this, "活动结束时间不能在开始时间之前！请重选");
					}
				}else{
					if(compare_date(date,new Date())){
						end_date = date;
						end_date_str = mFormatter.format(date);
						end_time.setText(showFormatter.format(date));
					}else{
						end_date = null;
						end_date_str = "";
						end_time.setText("");
						ToastUtil.showToast(CreateActivity.this, "活动结束时间必须从今天起！请重选");
					}
				}
				break;
			default:
				break;
			}
			
		}
		
		// Reduces both dates to midnight of their day by formatting and reparsing, then returns
		// true when dt1's day is the same as or later than dt2's. For example, 08:00 today against
		// now at 15:00 gives equal days and returns true. A parse failure is printed and yields
		// false.
		public boolean compare_date(Date dt1, Date dt2) {
			boolean flag = false;
			try {
				Date da = dateFormatter.parse(dateFormatter.format(dt1));
				Date db = dateFormatter.parse(dateFormatter.format(dt2));
				if (da.getTime() >= db.getTime())// 按日期比较，dt1 不早于 dt2 时返回 true
				{
					flag = true;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return flag;
		}

		// Optional cancel listener
		@Override
		public void onDateTimeCancel()
		{
			// Cancelling clears the field that was being picked, so checkData reports it as missing
			// and the other pick is no longer checked against it.
			switch (view_id) {
			case R.id.linear_start_time:
				start_date = null;						
				start_date_str = "";
				start_time.setText("");
				break;
			case R.id.linear_end_time:
				end_date = null;
				end_date_str = "";
				end_time.setText("");
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * resultdata's cover is still the local file path from checkData when this method runs. On a
	 * good reply that path is swapped for the server's URL and commit takes over, leaving the
	 * progress dialog open for commit's listeners to close.
	 */
	public void uploadActivityImage(final ActivityResultData resultdata) {
		ProgressDialogUtil.show(mProgressDialog, getString(R.string.upload_avataring));
		RequestParams fileparams = new RequestParams();
		try {
			// If the file cannot be opened, the exception is only printed, and the post still goes
			// out without the "file" part.
			fileparams.put("file", new File(resultdata.getCoverurl()));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// A second show without a message, made after the one that set the upload text.
		ProgressDialogUtil.show(mProgressDialog);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(mConfig.GROUP_AVATAR_UPLOAD_URL, fileparams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only HTTP 200 is parsed; any other status in the success callback counts as an
				// upload failure.
				if (statusCode == 200) {
					Result result = null;
					try {
						// An unparseable body dismisses the dialog with the failure toast.
						result = JSON.parseObject(new String(responseBody), Result.class);
					} catch (Exception e) {
						e.printStackTrace();
						ProgressDialogUtil.dismiss(mProgressDialog);
						ToastUtil.showToast(mContext, R.string.upload_avatar_failed);
						return ;
					}
		
					if (result != null && result.getResultCode() == 1) {
						if (result.getResultMsg() != null) {
							// On resultCode 1, resultMsg carries the uploaded image's URL, and a
							// null message is treated as a failure.
							resultdata.setCoverurl(result.getResultMsg());
							commit(resultdata);
						} else {
							ProgressDialogUtil.dismiss(mProgressDialog);
							ToastUtil.showToast(mContext, R.string.upload_avatar_failed);
						}
					} else {
						ProgressDialogUtil.dismiss(mProgressDialog);
						ToastUtil.showToast(mContext, R.string.upload_avatar_failed);
					}
				} else {
					ToastUtil.showToast(mContext, R.string.upload_avatar_failed);
					ProgressDialogUtil.dismiss(mProgressDialog);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ProgressDialogUtil.dismiss(mProgressDialog);
				ToastUtil.showToast(mContext, R.string.upload_avatar_failed);
			}
		});
	}
	
	/**
	 * Fields are checked in a fixed order: start, end, title, address, sponsor, max participants,
	 * detail. It stops at the first missing one, flags it with a toast or field error, and returns
	 * null. Tags are optional. The cover itself is not checked here, because menuSubmit does that
	 * before calling.
	 */
	private ActivityResultData checkData(final String url){
		ActivityResultData resultdata = new ActivityResultData();
		// An empty or null url leaves the cover unset rather than storing an empty string.
		if(url != null && !url.isEmpty()){
			resultdata.setCoverurl(url);
		}
	
		if(results != null){
			resultdata.setId(results.getId());
		}
		
		final String title = txt_title.getText().toString().trim();// 活动标题
		final String address = txt_address.getText().toString().trim();// 活动地点
		final String sponsor = txt_sponsor.getText().toString().trim();// 主办方
		final String max_pro = txt_max_pro.getText().toString().trim();// 参活动人员
		final String tags = txt_tags.getText().toString().trim();// 标签
		final String detail = txt_detail.getText().toString().trim();// 活动简介

		resultdata.setTags(tags);

		// The *_str fields, not the Dates, decide whether a time was chosen; a non-empty string
		// implies the matching Date was set alongside it.
		if(start_date_str.isEmpty()){
			ToastUtil.showToast(this, "开始时间不能为空！");
			resultdata = null;
		}else{
			// Stored in milliseconds, unlike the seconds that commit sends.
			resultdata.setStarttime(start_date.getTime());
			
			if(end_date_str.isEmpty()){
				ToastUtil.showToast(this, "结束时间不能为空！");
				resultdata = null;
			}else{
				resultdata.setEndtime(end_date.getTime());
				
				if (TextUtils.isEmpty(title)) {
					txt_title.requestFocus();
					txt_title.setError(StringUtils
							.editTextHtmlErrorTip(mContext, "活动标题不能为空"));
					resultdata = null;
				} else {
					resultdata.setTitle(title);
					if (TextUtils.isEmpty(address)) {
						txt_address.requestFocus();
						txt_address.setError(StringUtils
								.editTextHtmlErrorTip(mContext, "活动地点不能为空"));
						resultdata = null;
					} else {
						resultdata.setAddress(address);
						if (TextUtils.isEmpty(sponsor)) {
							txt_sponsor.requestFocus();
							txt_sponsor.setError(StringUtils
									.editTextHtmlErrorTip(mContext, "主办方不能为空"));
							resultdata = null;
						} else {
							resultdata.setSponsor(sponsor);
							if (TextUtils.isEmpty(max_pro)) {
								txt_max_pro.requestFocus();
								txt_max_pro.setError(StringUtils
										.editTextHtmlErrorTip(mContext, "活动最多参加人员不能为空"));
								resultdata = null;
							} else {
								resultdata.setMaxnum(Integer.parseInt(max_pro));
								if (TextUtils.isEmpty(detail)) {
									txt_detail.requestFocus();
									txt_detail.setError(StringUtils.editTextHtmlErrorTip(
											mContext, "活动的简介不能为空"));
									resultdata = null;
								} else {
									resultdata.setDetail(detail);
								}
							}
						}
					}
				}
			}
		}
		
		return resultdata;
	}
					
	/**
	 * Fills "results" only when Result.defaultParser accepts the reply and it carries data. On a
	 * network error or rejected reply, "results" stays null and the screen behaves as create mode.
	 */
	public void getActivityDetail(final String id){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		
		ProgressDialogUtil.show(mProgressDialog);

		StringJsonObjectRequest<ActivityResultData> request = new StringJsonObjectRequest<ActivityResultData>(
				AppConfig.activity_detail,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						ToastUtil.showErrorNet(mContext);
					}
				},
				new StringJsonObjectRequest.Listener<ActivityResultData>() {

					@Override
					public void onResponse(ObjectResult<ActivityResultData> result) {
						ProgressDialogUtil.dismiss(mProgressDialog);
			
						boolean success = Result.defaultParser(mContext, result, true);
						if (success && result.getData() != null) {
							results = result.getData();
							// Rerunning initView now that "results" is set pre-fills every field,
							// the times and the cover image.
							initView();
						}
					}
				}, ActivityResultData.class, params);
		request.setTag(requestTag);
		addDefaultRequest(request);
	}
	
	@Override
	public void backActivity(View v) {
		// Edit mode asks before leaving; create mode closes at once, discarding the form.
		if(results != null){
			doBack();
		}else{
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if(results != null){
			doBack();
		}else{
			finish();
		}
	}

	private void doBack(){
		// The prompt text depends on the mode. Choosing yes finishes the screen, and no just
		// closes the dialog.
		int tips = results != null ? R.string.cancel_activity_update: R.string.cancel_activity_create;
				
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.prompt_title).setMessage(tips)
				.setNegativeButton(getString(R.string.no), null)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
