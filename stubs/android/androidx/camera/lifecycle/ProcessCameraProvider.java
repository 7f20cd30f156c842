// Stand-in for the not-served CameraX library (androidx.camera:*): the camera is a device that
// can't be had here (no registry serves CameraX, and Robolectric has no camera). Only the members
// the app uses are declared, and none of them touches a device.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Process-wide camera provider. getInstance returns an already completed future. The camera sees
 * nothing until the device is pointed at a picture (pointAt, the start host's `camera FILE.png`):
 * the analysis use cases bound then, or else the next one bound, get that picture as one frame.
 */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<ImageAnalysis> bound = new ArrayList<>();
    private int width;
    private int height;
    private byte[] luminance;

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return INSTANCE;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return INSTANCE;
            }
        };
    }

    /** Points the camera at a picture file: its pixels, in grey, become the camera's frames. */
    public static void pointAt(File picture) throws IOException {
        BufferedImage image = ImageIO.read(picture);
        if (image == null) {
            throw new IOException("not a picture: " + picture);
        }
        byte[] grey = new byte[image.getWidth() * image.getHeight()];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                grey[y * image.getWidth() + x] = (byte) ((((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000);
            }
        }
        INSTANCE.width = image.getWidth();
        INSTANCE.height = image.getHeight();
        INSTANCE.luminance = grey;
        for (ImageAnalysis analysis : INSTANCE.bound) {
            INSTANCE.capture(analysis);
        }
        INSTANCE.captured();
    }

    private void capture(ImageAnalysis analysis) {
        if (luminance != null) {
            analysis.deliver(width, height, luminance.clone());
        }
    }

    private void captured() {
        if (!bound.isEmpty()) {
            luminance = null;
        }
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                bound.add((ImageAnalysis) useCase);
                capture((ImageAnalysis) useCase);
            }
        }
        captured();
        return new Camera() {
        };
    }

    public void unbindAll() {
        bound.clear();
    }
}
