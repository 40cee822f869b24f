/*
 * Crop screen whose preview and result agree. The bitmap is first scaled to fit the display, and
 * both the frame drawn in onDraw and the square cut in menuConfirm are the largest square centered
 * on that scaled bitmap.
 */
package com.sk.xld.ui.tool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.sk.xld.R;
import com.sk.xld.ui.base.BaseActivity;
import com.sk.xld.util.ZdpBitmapUtil;

import java.io.ByteArrayOutputStream;

/**
 * 裁剪图片：显示 "path" 指向的图片和居中的正方形裁剪框，确定后以 JPEG 字节返回框内部分（extra "bitmap"）
 */
public class ClipPictureActivity extends BaseActivity {
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.string.title_clip_picture, 1);
		String path = getIntent().getStringExtra("path");
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: a 1000x2000 image on a 1080x1920 display scales by min(1.08, 0.96) = 0.96 to
		// 960x1920.
		mBitmap = ZdpBitmapUtil.getBitmap(bitmap, dm.widthPixels, dm.heightPixels);
		final Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * dm.density);
		ImageView imageView = new ImageView(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				// 裁剪框：图片显示区域中居中的最大正方形
				RectF shown = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
				// Maps the bitmap bounds through the view's image matrix to get where the image
				// actually appears on screen, so the frame follows the scaled and centered image.
				getImageMatrix().mapRect(shown);
				float half = Math.min(shown.width(), shown.height()) / 2;
				canvas.drawRect(shown.centerX() - half, shown.centerY() - half, shown.centerX() + half,
						shown.centerY() + half, paint);
			}
		};
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setImageBitmap(mBitmap);
		setContentView(imageView);
	}

	@Override
	public void menuConfirm(View v) {
		int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		// Continuing the example, side is 960, so the cut starts at x 0 and y (1920 - 960) / 2 =
		// 480.
		Bitmap clip = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
				(mBitmap.getHeight() - side) / 2, side, side);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90; the whole byte array travels inside the result intent.
		clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
		setResult(RESULT_OK, new Intent().putExtra("bitmap", out.toByteArray()));
		finish();
	}
}
