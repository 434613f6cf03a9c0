// Stand-in for the PhotoView library's PhotoView: an ImageView (no zoom) that reports taps (performClick or touch up) to its listener.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener;

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		onPhotoTapListener = listener;
	}

	/**
	 * 点击按图片中心一次轻触
	 */
	@Override
	public boolean performClick() {
		super.performClick();
		tap(0.5f, 0.5f);
		return true;
	}

	/**
	 * 手指抬起为一次轻触，坐标为相对视图宽高的比例
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// Tap coordinates are fractions of the view's size; the library measures them against
			// the displayed image and also supports zooming.
			tap(getWidth() > 0 ? event.getX() / getWidth() : 0f, getHeight() > 0 ? event.getY() / getHeight() : 0f);
		}
		return true;
	}

	private void tap(float x, float y) {
		if (onPhotoTapListener != null) {
			onPhotoTapListener.onPhotoTap(this, x, y);
		}
	}
}
