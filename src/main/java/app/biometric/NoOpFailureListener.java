/*
 * Shared stateless failure listener that discards every task exception, so failures pass silently.
 */
package app.biometric;

import com.google.android.gms.tasks.OnFailureListener;

public final class NoOpFailureListener implements OnFailureListener {

	public static final NoOpFailureListener INSTANCE = new NoOpFailureListener();

	@Override
	public final void onFailure(Exception ignored) { }

}
