package unnamed;

import android.graphics.Bitmap;

/**
 * Recycles one bitmap (BitmapUtil.recycleBitmap runs it on its own thread).
 */
public class BitmapRecycleTask implements Runnable {

	private final Bitmap bitmap;

	public BitmapRecycleTask(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
