package app.biometric;

import java.util.List;

import t2.e.b.e1;

public final class CloseImageOnComplete<TResult> implements a.e.a.c.l.d<List<a.e.g.b.a.a_2>> {

	public final e1 image;

	public CloseImageOnComplete(e1 image) {
		this.image = image;
	}

	@Override
	public final void a(a.e.a.c.l.h<List<a.e.g.b.a.a_2>> task) {
		// Called whether the task succeeded or failed, so every analyzed frame is closed.
		this.image.close();
	}

}
