package com.sk.xld.ui.tool;

import static com.sk.xld.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sk.xld.*;
import com.sk.xld.ui.home.HomeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SingleImagePreviewActivityTest {

	private static ActivityController<SingleImagePreviewActivity> build(String uri) {
		return Robolectric.buildActivity(SingleImagePreviewActivity.class,
				new Intent(MyApplication.getInstance(), SingleImagePreviewActivity.class).putExtra("image_uri", uri));
	}

	/** A finger per x, y pair. */
	private static void touch(View view, int action, float... xy) {
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[p.length];
		for (int i = 0; i < p.length; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static float[] matrix(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void showsTheServersPictureToDragZoomAndCloseByATap() throws Exception {
		TestSupport.startServer();
		HomeFragmentTest.serve("preview.png", 640, 200);
		ActivityController<SingleImagePreviewActivity> controller = build(
				MyApplication.getInstance().getString(R.string.server_address) + "files/preview.png").create();
		SingleImagePreviewActivity activity = controller.get();
		final View progress = activity.findViewById(R.id.progress_bar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		controller.start().postCreate(null).resume().visible();
		waitFor(() -> progress.getVisibility() == View.GONE);
		ImageView image = (ImageView) activity.findViewById(R.id.image_view);
		// scaled to fit the default 320 x 470 screen
		assertEquals(320, image.getDrawable().getIntrinsicWidth());
		assertEquals(100, image.getDrawable().getIntrinsicHeight());
		float top = matrix(image)[Matrix.MTRANS_Y];

		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		touch(image, MotionEvent.ACTION_MOVE, 120, 160);
		touch(image, MotionEvent.ACTION_UP, 120, 160);
		assertEquals(top + 60, matrix(image)[Matrix.MTRANS_Y], 0.5);
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		touch(image, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 100);
		touch(image, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		touch(image, MotionEvent.ACTION_POINTER_UP | second, 50, 100, 250, 100);
		touch(image, MotionEvent.ACTION_UP, 50, 100);
		float[] zoomed = matrix(image);
		assertEquals(2, zoomed[Matrix.MSCALE_X], 0.01);
		assertEquals(470, zoomed[Matrix.MTRANS_Y] + 200, 0.5);

		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		touch(image, MotionEvent.ACTION_UP, 100, 100);
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.alpha_scale_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void aFileIsShownNoPictureShowsNothingAndBackOrUpFadesOut() throws Exception {
		File file = new File(MyApplication.getInstance().getCacheDir(), "a.png");
		ImageIO.write(new BufferedImage(640, 200, BufferedImage.TYPE_INT_RGB), "png", file);
		for (String uri : new String[] { file.getPath(), null }) {
			SingleImagePreviewActivity activity = build(uri).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
			Drawable shown = ((ImageView) activity.findViewById(R.id.image_view)).getDrawable();
			assertEquals(uri == null ? null : 320, shown == null ? null : shown.getIntrinsicWidth());
			if (uri == null) {
				activity.onBackPressed();
			} else {
				assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
			}
			assertTrue(activity.isFinishing());
			assertEquals(R.anim.alpha_scale_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
		}
	}
}
