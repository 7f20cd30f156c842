// Stand-in for the not-served CameraX library (androidx.camera:*): the camera is a device that
// can't be had here (no registry serves CameraX, and Robolectric has no camera). Only the members
// the app uses are declared, and none of them touches a device.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * Frame analysis use case. The analyzer is called only when the camera, bound to this use case,
 * sees a picture (ProcessCameraProvider.pointAt): each frame is that picture, as YUV_420_888
 * whose grey Y plane holds its pixels.
 */
public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int STRATEGY_BLOCK_PRODUCER = 1;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private final int backpressureStrategy;
    private final Size targetResolution;
    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis(int backpressureStrategy, Size targetResolution) {
        this.backpressureStrategy = backpressureStrategy;
        this.targetResolution = targetResolution;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Hands the analyzer one frame of width x height grey pixels, on the analyzer's executor. */
    public void deliver(int width, int height, byte[] luminance) {
        if (analyzer == null) {
            return;
        }
        Image image = new Image() {
            private final Plane[] planes = {new Plane() {
                @Override
                public int getRowStride() {
                    return width;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(luminance);
                }
            }};

            @Override
            public int getFormat() {
                return ImageFormat.YUV_420_888;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public long getTimestamp() {
                return System.nanoTime();
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Plane[] getPlanes() {
                return planes;
            }

            @Override
            public void close() {
            }
        };
        ImageProxy frame = new ImageProxy() {
            @Override
            public void close() {
            }

            @Override
            public ImageInfo getImageInfo() {
                return () -> 0;
            }

            @Override
            public Image getImage() {
                return image;
            }
        };
        Analyzer target = analyzer;
        executor.execute(() -> target.analyze(frame));
    }

    public static final class Builder {
        private int backpressureStrategy = STRATEGY_KEEP_ONLY_LATEST;
        private Size targetResolution;

        public Builder setBackpressureStrategy(int strategy) {
            this.backpressureStrategy = strategy;
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(backpressureStrategy, targetResolution);
        }
    }
}
