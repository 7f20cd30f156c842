package app.biometric;

import a.e.a.c.g.i.p9;
import a.e.a.c.g.k.g6;
import a.e.a.c.g.k.j4;
import a.e.a.c.g.k.j6;
import a.e.a.c.g.k.k4;
import a.e.a.c.g.k.n6;
import a.e.a.c.g.k.o6;
import a.e.a.c.g.k.p4;
import a.e.a.c.g.k.u6;
import a.e.a.c.g.k.v6;
import a.e.a.c.l.i0;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;
import android.os.SystemClock;

import com.google.android.gms.internal.mlkit_vision_common.zzfg;
import com.google.android.gms.internal.mlkit_vision_common.zzfm;
import com.google.android.gms.internal.mlkit_vision_common.zzfs;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.barcode.internal.BarcodeScannerImpl;
import com.google.mlkit.vision.common.internal.MobileVisionBase;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import t2.e.b.d1;
import t2.e.b.e1;
import t2.e.b.z0;

/**
 * Camera frame analyzer that reports only the first barcode value it decodes.
 */
public final class BarcodeAnalyzer implements z0.a_2 {

	public final x2.h.a.b<? super String, x2.d> onBarcodeFound;
	/**
	 * Set on the first decoded barcode and never cleared here, so onBarcodeFound runs at most once
	 * per instance.
	 */
	public boolean scanned;

	public BarcodeAnalyzer(x2.h.a.b<? super String, x2.d> completionHandler) {
		x2.h.b.d.e(completionHandler, "completionHandler");
		this.onBarcodeFound = completionHandler;
	}

	@SuppressLint("UnsafeOptInUsageError")
	@Override
	public void a(e1 image) {
		x2.h.b.d.e(image, "image");

		Image mediaImage = image.z();
		// Frames without an underlying media image are skipped entirely.
		if (mediaImage != null) {

			d1 value = image.o();
			x2.h.b.d.d(value, "image.imageInfo");
			int rotationDegrees = value.a();
			long startTime = SystemClock.elapsedRealtime();
			t2.v.a_2.j(mediaImage, "Please provide a valid image");
			boolean isValid = true;
			// Only the four right-angle rotations pass the check below; any other value throws.
			switch(rotationDegrees) {
				case 0:
					break;
				case 90:
					break;
				case 180:
					break;
				case 270:
					break;
				default:
					isValid = false;
			}
			t2.v.a_2.c(isValid, "Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
			// Format 35 is ImageFormat.YUV_420_888, so only JPEG and YUV frames get past this
			// check.
			boolean isSupportedFormat = mediaImage.getFormat() == ImageFormat.JPEG || mediaImage.getFormat() == 35;
			t2.v.a_2.c(isSupportedFormat, "Only JPEG and YUV_420_888 are supported now");
			int imageSize;
			a.e.g.b.b.a_2 inputImage;
			if (mediaImage.getFormat() == ImageFormat.JPEG) {
				imageSize = mediaImage.getPlanes()[0].getBuffer().limit();
				isSupportedFormat = mediaImage.getFormat() == ImageFormat.JPEG;
				t2.v.a_2.c(isSupportedFormat, "Only JPEG and YUV_420_888 are supported now");
				Image.Plane[] planes = mediaImage.getPlanes();
				if (planes == null || planes.length != 1) {
					throw new IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane");
				}

				ByteBuffer buffer = planes[0].getBuffer();
				// Rewinding copies the whole JPEG plane even if its position was moved by an
				// earlier read.
				buffer.rewind();
				int byteCount = buffer.remaining();
				byte[] bytes = new byte[byteCount];
				buffer.get(bytes);
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, byteCount);
				int imageWidth = mediaImage.getWidth();
				int height = mediaImage.getHeight();
				Bitmap rotatedBitmap;
				// The JPEG path rotates the pixels into the bitmap itself, so the input image
				// below is built with rotation 0.
				if (rotationDegrees == 0) {
					rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, height);
				} else {
					Matrix matrix = new Matrix();
					matrix.postRotate(rotationDegrees);
					rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, height, matrix, true);
				}

				inputImage = new a.e.g.b.b.a_2(rotatedBitmap, 0);
			} else {
				int imageHeight;
				int imageWidth;

				Image.Plane[] plane = mediaImage.getPlanes();
				// Each plane is rewound so the scanner reads it from the start.
				for (Image.Plane plane1 : plane) {
					if (plane1.getBuffer() != null) {
						plane1.getBuffer().rewind();
					}
				}

				imageWidth = mediaImage.getWidth();
				imageHeight = mediaImage.getHeight();
				inputImage = new a.e.g.b.b.a_2(mediaImage, imageWidth, imageHeight, rotationDegrees);
				// This is an estimate from the first plane's limit; a limit of 307200 gives 307200
				// * 3 / 2 = 460800.
				imageSize = (mediaImage.getPlanes()[0].getBuffer().limit() * 3) / 2;
			}

			int imageFormat = mediaImage.getFormat();
			int imageHeight = mediaImage.getHeight();
			int imageWidth = mediaImage.getWidth();

			n6 logging;
			// The lock on v6.class makes the lazy creation of v6.a happen only once across
			// threads.
			synchronized (v6.class) {
				Boolean logFirebase = Boolean.TRUE;
				Integer firelogEventType = 1;
				if (logFirebase == null || firelogEventType == null) {
					StringBuilder missing = new StringBuilder();
					if (logFirebase == null) {
						missing.append(" enableFirelog");
					}
					if (firelogEventType == null) {
						missing.append(" firelogEventType");
					}
					throw new IllegalStateException("Missing required properties:" + missing);
				}
				g6 config = new g6("vision-common", true, firelogEventType);

				synchronized(v6.class) {
					logging = (n6) (v6.a == null? (v6.a = new u6()):v6.a).b(config);
				}

			}

			long latency = SystemClock.elapsedRealtime() - startTime;
			zzfs event = zzfs.INPUT_IMAGE_CONSTRUCTION;


			Objects.requireNonNull(logging);
			long now = SystemClock.elapsedRealtime();
			// The image construction event is logged at most once every 30 seconds
			if (logging.h.get(event) == null || now - logging.h.get(event) > TimeUnit.SECONDS.toMillis(30L)) {
				logging.h.put(event, now);
				j4 eventBuilder = new j4();
				eventBuilder.c = imageFormat != -1?
					  (imageFormat != ImageFormat.YUV_420_888?
							(imageFormat != ImageFormat.YV12?
								  (imageFormat != ImageFormat.NV16?
										(imageFormat != ImageFormat.NV21?zzfg.UNKNOWN_FORMAT:zzfg.NV21):
										zzfg.NV16):
								  zzfg.YV12):
							zzfg.YUV_420_888):
					  zzfg.BITMAP;
				eventBuilder.b = zzfm.ANDROID_MEDIA_IMAGE;
				// Masking with the maximum value clears the sign bit; non-negative sizes, latency
				// and rotation pass unchanged.
				eventBuilder.d = Integer.valueOf(imageSize) & 2147483647;
				eventBuilder.f = Integer.valueOf(imageHeight) & 2147483647;
				eventBuilder.e = Integer.valueOf(imageWidth) & 2147483647;
				eventBuilder.a = Long.valueOf(latency) & 9223372036854775807L;
				eventBuilder.g = Integer.valueOf(rotationDegrees) & 2147483647;
				k4 inputImageConstructionEvent = new k4(eventBuilder);
				p4 eventEnvelope = new p4();
				eventEnvelope.c = inputImageConstructionEvent;
				String projectId =  logging.e.m()? logging.e.i():a.e.a.c.d.l.m.c.a(logging.g_2);
				o6 producer = new o6(eventEnvelope, 0);
				Object taskExecutorLock = a.e.g.a.c.g.b;
				j6 runnable = new j6(logging, producer, event, projectId);
				// The log event is posted to run elsewhere, so this analyzer call does not wait
				// for it.
				a.e.g.a.c.g.a().a.post(runnable);
			}

			x2.h.b.d.d(inputImage, "InputImage.fromMediaImag\u2026mageInfo.rotationDegrees)");
			a.e.g.b.a.b options = new a.e.g.b.a.b(256, null);

			x2.h.b.d.d(options, "BarcodeScannerOptions.Bu\u2026\n                .build()");
			t2.v.a_2.j(options, "You must provide a valid BarcodeScannerOptions.");
			a.e.g.b.a.d.e scannerFactory = a.e.g.a.c.i.c()
				  .a(a.e.g.b.a.d.e.class);
			Objects.requireNonNull(scannerFactory);
			a.e.g.b.a.d.h scannerDelegate = (a.e.g.b.a.d.h) scannerFactory.a.b(options);
			a.e.g.a.c.d executorSelector = scannerFactory.b;
			Executor requestedExecutor = options.b;
			Objects.requireNonNull(executorSelector);
			Executor executor = requestedExecutor;
			// When the options carry no executor, the factory's default executor runs detection.
			if (requestedExecutor == null) {
				executor = executorSelector.a.get();
			}

			// A new detector is created for every frame that reaches this point.
			MobileVisionBase detector = new BarcodeScannerImpl(options, scannerDelegate, executor,
				  p9.a(a.e.g.b.a.d.b.c()? "barcode-scanning": "play-services-mlkit-barcode-scanning"));

			x2.h.b.d.d(detector, "BarcodeScanning.getClient(options)");
			a.e.a.c.l.h task;
			synchronized(detector) {
				t2.v.a_2.j(inputImage, "InputImage can not be null");
				// A closed detector or an image smaller than 32x32 gives a failed task instead of
				// running detection; NoOpFailureListener drops that failure.
				if (detector.j_2.get()) {
					task = a.e.a.c.d.o.e.d(new MlKitException("This detector is already closed!", 14));
				} else if (inputImage.c >= 32 && inputImage.d >= 32) {
					task = detector.k.a(detector.m, new a.e.g.b.b.b.f(detector, inputImage), detector.l.a);
				} else {
					task = a.e.a.c.d.o.e.d(new MlKitException("InputImage width and height should be at least 32!", 3));
				}
			}
			a.e.a.c.l.f listener = new a.e.a.c.l.f() {
				@Override
				public void a(Object result) {
					List barcodes = (List)result;
					x2.h.b.d.d(barcodes, "barcodes");
					if (!barcodes.isEmpty()) {
						Iterator iterator = barcodes.iterator();

						while (iterator.hasNext()) {
							a.e.g.b.a.a_2 barcode = (a.e.g.b.a.a_2)iterator.next();
							// Only the first barcode of the first successful result is reported;
							// all later ones are ignored.
							if (!scanned) {
								scanned = true;
								String value = String.valueOf((barcode != null ? barcode.a.i() : null));
								onBarcodeFound.d(value);
							}
						}
					}
				}
			};
			i0 completedTask = (i0)task;
			Objects.requireNonNull(completedTask);
			Executor callbackExecutor = a.e.a.c.l.j.a;
			completedTask.d(callbackExecutor, listener);
			completedTask.c(callbackExecutor, NoOpFailureListener.INSTANCE);
			// This runs on success and failure alike, so the frame is closed either way.
			completedTask.b(new CloseImageOnComplete<>(image));
		}

	}

}
