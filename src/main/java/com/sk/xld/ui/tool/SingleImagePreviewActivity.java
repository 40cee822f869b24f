/*
 * Full-screen viewer for one image whose location arrives in the "image_uri" intent extra.
 * initView picks a loading path by URI scheme, and both loading paths deliver a Bitmap to one
 * Handler, which scales it to the window size and gives it to the zoomable ZdpImageView. Once the
 * view lays out, the status bar height is measured and the view is told the usable screen area.
 * Tapping the image, pressing back or the home-as-up action all close the screen with the same
 * exit animation.
 */
package com.sk.xld.ui.tool;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sk.xld.R;
import com.sk.xld.ui.base.ActionBackActivity;
import com.sk.xld.util.ImageUtil;
import com.sk.xld.util.Scheme;
import com.sk.xld.util.ZdpBitmapUtil;
import com.sk.xld.view.ZdpImageView;

import java.io.File;

/**
 * 图片查看功能实现类
 * 
 */
public class SingleImagePreviewActivity extends ActionBackActivity {
	// 传入进来要显示的图片地址
	private String mImageUri;

	// 自定义的ImageView
	private ZdpImageView dragImageView;
	private ProgressBar mProgressBar;
	private TextView mProgressTextTv;

	/**
	 * Display size read once in onCreate; the loaded bitmap is scaled to it and the view's usable
	 * width comes from it.
	 */
	private int window_width, window_height;// 窗口宽度，高度
	/**
	 * Zero until a global layout measures it; the zero check repeats the measurement only while it
	 * is still zero.
	 */
	private int state_height;// 状态栏的高度

	private ViewTreeObserver viewTreeObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_image_preview);
		if (getIntent() != null)
			mImageUri = getIntent().getStringExtra("image_uri");

		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();

		initView();
	}

	private void initView() {
		dragImageView = (ZdpImageView) findViewById(R.id.image_view);
		dragImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.alpha_scale_out);
			}
		});
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mProgressTextTv = (TextView) findViewById(R.id.progress_text_tv);
		// Receives the loaded bitmap on the main thread. If the bitmap is null, the progress bar
		// gives way to a failure text.
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bitmap bmp = (Bitmap) msg.obj;
				if (bmp != null) {
					mProgressBar.setVisibility(View.GONE);
					dragImageView
					.setImageBitmap(ZdpBitmapUtil
							.getBitmap(bmp, window_width, window_height));
					dragImageView.setmActivity(SingleImagePreviewActivity.this);

					viewTreeObserver = dragImageView.getViewTreeObserver();
					viewTreeObserver
							.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
									// frame.top of the visible display frame is taken as the
									// status bar height, and the view gets the window height minus
									// it. Example: a 1920-pixel window with a 72-pixel status bar
									// gives a screen height of 1848.
									if (state_height == 0) {
										// 获取状态栏高度
										Rect frame = new Rect();
										getWindow()
												.getDecorView()
												.getWindowVisibleDisplayFrame(
														frame);
										state_height = frame.top;
										dragImageView.setScreen_H(window_height
												- state_height);
										dragImageView.setScreen_W(window_width);
									}

								}
							});
				} else {
					mProgressBar.setVisibility(View.GONE);
					mProgressTextTv.setText(R.string.c_photo_album_failed);
				}
			}
		};

		// http and https images are loaded on a background thread. An unknown scheme is treated as
		// a plain file path, turned into a file URI string and loaded from there; an empty or null
		// path becomes "" and shows nothing.
		Scheme scheme = Scheme.ofUri(mImageUri);
		switch (scheme) {
		case HTTP:
		case HTTPS:
			// 从网络读取图片
			try {
				mProgressBar.setVisibility(View.VISIBLE);
				// The network fetch runs off the main thread, and its Bitmap, possibly null, is
				// posted to h, which updates the views on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (mImageUri != null) {
							Message mes=h.obtainMessage();
							mes.obj=ImageUtil.GetURLBitmap(mImageUri);
							h.sendMessage(mes);
						}
					}
				}).start();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			break;
		case UNKNOWN:
			if (TextUtils.isEmpty(mImageUri)) {
				mImageUri = "";
			} else {
				mImageUri = Uri.fromFile(new File(mImageUri)).toString();
				h.sendMessage(h.obtainMessage(0, ImageLoader.getInstance().loadImageSync(mImageUri)));
			}
			break;
		// Any other scheme loads nothing and leaves the view empty.
		default:
			break;
		}
	}

	/**
	 * Back, like a tap on the image, finishes with no enter animation and the alpha_scale_out
	 * exit.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.alpha_scale_out);
	}

	@Override
	protected boolean onHomeAsUp() {
		finish();
		overridePendingTransition(0, R.anim.alpha_scale_out);
		// Returning true marks the up action as handled after the same close and animation.
		return true;
	}

}
