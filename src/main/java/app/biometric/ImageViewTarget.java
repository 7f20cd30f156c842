/*
 * Glide target that shows a loaded bitmap in one ImageView; clearing the load leaves whatever
 * image the view already shows, since onLoadCleared does nothing.
 */
package app.biometric;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ImageViewTarget extends CustomTarget<Bitmap> {

	public final ImageView imageView;

	@Override
	public void onLoadCleared(Drawable placeholder) { }

	@Override
	public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
		// The resource must be a non-null Bitmap.
		java.util.Objects.requireNonNull(resource, "resource");
		this.imageView.setImageBitmap(resource);
	}

	public ImageViewTarget(ImageView imageView) {
		this.imageView = imageView;
	}
}
