// Stand-in for the not-served CameraX library (androidx.camera:*): the camera is a device that
// can't be had here (no registry serves CameraX, and Robolectric has no camera). Only the members
// the app uses are declared, and none of them touches a device.
package androidx.camera.core;

import android.media.Image;

/** One camera frame handed to an ImageAnalysis.Analyzer; it must be closed when done. */
public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    ImageInfo getImageInfo();

    Image getImage();
}
