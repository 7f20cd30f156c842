/*
 * Runs a callable on whatever thread executes this runnable and posts the result to the main
 * handler of a BackgroundExecutor, where the callback receives it.
 */
package app.biometric;

import kotlin.jvm.functions.Function1;

import java.util.concurrent.Callable;

public final class CallbackRunnable implements Runnable {
	
	public final BackgroundExecutor handler;
	public final Callable callable;
	public final Function1 callback;
	
	@Override
	public final void run() {
		try {
		  // If call throws, the throwable propagates unchanged and the callback is never posted.
		  Object result = callable.call();
			handler.mainHandler.post(new Runnable() { // inline class for Runnable
				@Override
				public final void run() {
					callback.invoke(result);
				}
				
			});
			
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
		
	}
	public CallbackRunnable(BackgroundExecutor handler, Callable callable, Function1 callback) {
		
		this.handler = handler;
		this.callable = callable;
		this.callback = callback;
	}

	// Rethrows any throwable from the callable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
