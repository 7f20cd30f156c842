/*
 * Completion listener that closes a camera frame once a decode task finishes, on success and
 * failure alike, so the frame is always released.
 */
package app.biometric;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.zxing.Result;

import java.util.List;

public final class CloseImageOnComplete<TResult> implements OnCompleteListener<List<Result>> {

	public final ImageProxy image;

	public CloseImageOnComplete(ImageProxy image) {
		this.image = image;
	}

	@Override
	public final void onComplete(Task<List<Result>> task) {
		this.image.close();
	}

}
