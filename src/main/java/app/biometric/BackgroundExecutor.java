/*
 * Pairs a single-thread executor for background work with a handler on the main looper, so work
 * run on the executor can post its results to the UI thread.
 */
package app.biometric;

import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class BackgroundExecutor {
	
	public final Executor executor;
	public final Handler mainHandler;
	
	public BackgroundExecutor() {
		// There is one worker thread, so submitted tasks run one at a time in submission order.
		Executor singleThreadExecutor = Executors.newSingleThreadExecutor();
		Intrinsics.checkNotNullExpressionValue(singleThreadExecutor, "Executors.newSingleThreadExecutor()");
		this.executor = singleThreadExecutor;
		this.mainHandler = new Handler(Looper.getMainLooper());
	}
}
