package app.biometric;

/**
 * Detection failures are dropped silently; CloseImageOnComplete still closes the frame.
 */
public final class NoOpFailureListener implements a.e.a.c.l.e {

	public static final NoOpFailureListener INSTANCE = new NoOpFailureListener();

	@Override
	public final void d(Exception ignored) { }

}
