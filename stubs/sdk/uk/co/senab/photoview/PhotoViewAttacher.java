// Stand-in for PhotoView's PhotoViewAttacher: holds the tap listener type.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
