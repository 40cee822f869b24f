/*
 * Starts camera, gallery and system crop activities for a result, and converts between bitmaps,
 * files, URIs and paths for the images they return. The caller's onActivityResult tells the flows
 * apart by request code: 11 after the camera, 22 after the gallery and 33 after crop. cropImage
 * and pickImageSimple take the caller's own code instead.
 */
package com.sk.xld.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照、相册和裁剪。请求码：拍照 11，相册 22，裁剪 33
 */
public class CameraUtil {

	public static void camera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo goes to temp_photo.jpg in the storage root only when external storage is
		// mounted. Otherwise no output URI is given and the camera app decides what it returns.
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg")));
		}
		activity.startActivityForResult(intent, 11);
	}

	public static void gallery(Activity activity) {
		pickImageSimple(activity, 22);
	}

	public static void crop(Uri uri, Activity activity) {
		// Crops to a 1:1 frame of 300x300 and asks for the bitmap inside the result intent rather
		// than in a file.
		Intent intent = cropIntent(uri, 1, 1, 300, 300);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 33);
	}

	public static void cropImage(Activity activity, Uri in, Uri out, int requestCode, int aspectX, int aspectY,
			int outputX, int outputY) {
		Intent intent = cropIntent(in, aspectX, aspectY, outputX, outputY);
		// Writes the crop to the out URI instead of returning it in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("return-data", false);
		activity.startActivityForResult(intent, requestCode);
	}

	private static Intent cropIntent(Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		return intent;
	}

	public static void pickImageSimple(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 把图片存成 JPEG 文件，失败时返回 null */
	public static File createCurrentFile(Context context, Bitmap bitmap) {
		// The file name carries the current millisecond time, so successive saves into the cache
		// dir get different names; an IOException yields null.
		File file = new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 新照片文件的地址 */
	public static Uri getOutputMediaFileUri(Context context, int type) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
	}

	public static String getImagePathFromUri(Context context, Uri uri) {
		// File URIs already hold the path. Other URIs are resolved through the media DATA column,
		// which gives null when the query returns no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
