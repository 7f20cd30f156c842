package app.biometric;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import a.c.a.o.i.b;

/**
 * Puts a loaded bitmap into imageView and ignores any placeholder drawable.
 */
public final class ImageViewTarget extends a.c.a.o.h.a_2 {

	public final ImageView imageView;

	@Override
	public void g(Drawable placeholder) { }

	@Override
	public void b(Object resource, b transition) {
		// The resource must be a non-null Bitmap; any other type fails the cast.
		Bitmap bitmap = (Bitmap) resource;
		x2.h.b.d.e(bitmap, "resource");
		this.imageView.setImageBitmap(bitmap);
	}

	public ImageViewTarget(ImageView imageView) {
		this.imageView = imageView;
	}
}
