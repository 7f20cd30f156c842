// Stand-in for the not-served CameraX library (androidx.camera:*): the camera is a device that
// can't be had here (no registry serves CameraX, and Robolectric has no camera). Only the members
// the app uses are declared, and none of them touches a device.
package androidx.camera.core;

public final class CameraSelector {
    public static final int LENS_FACING_BACK = 1;

    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(LENS_FACING_BACK);

    private final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
