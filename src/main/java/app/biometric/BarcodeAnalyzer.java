/*
 * Turns each CameraX frame into a ZXing luminance source, decodes it for a QR code and hands the
 * text of the first hit to the completion handler. JPEG frames are decoded to a bitmap, rotated
 * and read as RGB pixels, while YUV_420_888 frames use the Y plane directly. Detection runs
 * synchronously inside analyze, and its outcome is wrapped in a completed Play services Task so
 * that listeners report the result on the main thread, ignore failures and close the frame.
 */
package app.biometric;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Camera frame analyzer that reports only the first barcode value it decodes. Frames are decoded
 * as QR codes with ZXing.
 */
public final class BarcodeAnalyzer implements ImageAnalysis.Analyzer {

	/**
	 * Invoked on the main thread with the decoded text, at most once for the life of this
	 * analyzer.
	 */
	public final Function1<? super String, Unit> onBarcodeFound;
	/**
	 * Set when the handler fires and never cleared here, so later frames are still decoded but not
	 * reported; it is read and written only on the main thread.
	 */
	public boolean scanned;

	public BarcodeAnalyzer(Function1<? super String, Unit> completionHandler) {
		Intrinsics.checkNotNullParameter(completionHandler, "completionHandler");
		this.onBarcodeFound = completionHandler;
	}

	@Override
	public void analyze(ImageProxy image) {
		Intrinsics.checkNotNullParameter(image, "image");

		Image mediaImage = image.getImage();
		// A proxy with no backing media image gets no processing at all.
		if (mediaImage != null) {

			ImageInfo value = image.getImageInfo();
			int rotationDegrees = value.getRotationDegrees();
			boolean isValid = true;
			// Any rotation other than the four right angles aborts analysis with an exception
			// before any decoding starts.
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
			if (!isValid) {
				throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
			}
			// Only JPEG and YUV_420_888 frames get past this check.
			boolean isSupportedFormat = mediaImage.getFormat() == ImageFormat.JPEG || mediaImage.getFormat() == ImageFormat.YUV_420_888;
			if (!isSupportedFormat) {
				throw new IllegalArgumentException("Only JPEG and YUV_420_888 are supported now");
			}
			LuminanceSource inputImage;
			if (mediaImage.getFormat() == ImageFormat.JPEG) {
				Image.Plane[] planes = mediaImage.getPlanes();
				if (planes == null || planes.length != 1) {
					throw new IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane");
				}

				ByteBuffer buffer = planes[0].getBuffer();
				buffer.rewind();
				int byteCount = buffer.remaining();
				byte[] bytes = new byte[byteCount];
				buffer.get(bytes);
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, byteCount);
				int imageWidth = mediaImage.getWidth();
				int height = mediaImage.getHeight();
				Bitmap rotatedBitmap;
				// The JPEG path rotates the pixels into the bitmap itself.
				if (rotationDegrees == 0) {
					rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, height);
				} else {
					Matrix matrix = new Matrix();
					matrix.postRotate(rotationDegrees);
					rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, height, matrix, true);
				}

				// getPixels fills one ARGB int per pixel, row by row with a stride equal to the
				// width, which is the layout RGBLuminanceSource expects.
				int[] pixels = new int[rotatedBitmap.getWidth() * rotatedBitmap.getHeight()];
				rotatedBitmap.getPixels(pixels, 0, rotatedBitmap.getWidth(), 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
				inputImage = new RGBLuminanceSource(rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), pixels);
			} else {
				Image.Plane[] plane = mediaImage.getPlanes();
				// Each plane is rewound so the decoder reads it from the start.
				for (Image.Plane plane1 : plane) {
					if (plane1.getBuffer() != null) {
						plane1.getBuffer().rewind();
					}
				}

				// The first (Y) plane is the grey-scale image a QR decoder needs; a QR code is
				// found in any of the four rotations, so the frame is not rotated.
				int imageWidth = mediaImage.getWidth();
				int imageHeight = mediaImage.getHeight();
				ByteBuffer luminance = plane[0].getBuffer();
				int rowStride = plane[0].getRowStride();
				byte[] bytes = new byte[luminance.remaining()];
				luminance.get(bytes);
				// The row stride serves as the data width and the buffer length divided by it as
				// the data height, with the crop clipped to both; for example 640x480 with
				// rowStride 704 and 337,920 bytes gives data of 704x480 and a 640x480 crop that
				// leaves out the padding columns.
				inputImage = new PlanarYUVLuminanceSource(bytes, rowStride, bytes.length / rowStride, 0, 0, Math.min(imageWidth, rowStride), Math.min(imageHeight, bytes.length / rowStride), false);
			}

			// The hint limits MultiFormatReader to QR codes, so other barcode formats are not
			// tried.
			Map<DecodeHintType, Object> options = new EnumMap<>(DecodeHintType.class);
			options.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
			MultiFormatReader detector = new MultiFormatReader();

			Task<List<Result>> task;
			// An image smaller than 32x32 gives a failed task instead of running detection, and
			// so does a frame with no QR code; NoOpFailureListener drops that failure.
			if (inputImage.getWidth() >= 32 && inputImage.getHeight() >= 32) {
				try {
					// Exceptions from decode are captured in the task instead of propagating out
					// of analyze into the camera pipeline.
					Result barcode = detector.decode(new BinaryBitmap(new HybridBinarizer(inputImage)), options);
					task = Tasks.forResult(Collections.singletonList(barcode));
				} catch (Exception e) {
					task = Tasks.forException(e);
				}
			} else {
				task = Tasks.forException(new IllegalArgumentException("InputImage width and height should be at least 32!"));
			}
			// Runs on the main thread; only the first result seen while scanned is false is
			// reported, and a null result becomes the text "null".
			task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, barcodes -> {
				if (!barcodes.isEmpty()) {
					Iterator<Result> iterator = barcodes.iterator();

					while (iterator.hasNext()) {
						Result barcode = iterator.next();
						if (!scanned) {
							scanned = true;
							String text = String.valueOf((barcode != null ? barcode.getText() : null));
							onBarcodeFound.invoke(text);
						}
					}
				}
			});
			task.addOnFailureListener(TaskExecutors.MAIN_THREAD, NoOpFailureListener.INSTANCE);
			// Closing the proxy on completion, whether decoding succeeded or failed, hands the
			// frame back to CameraX so the next one can be delivered.
			task.addOnCompleteListener(new CloseImageOnComplete<>(image));
		}

	}

}
