// Stand-in for the device's camera, used by tests and the start command only. Robolectric's Camera
// opens with no sensor behind it; this one keeps the camera the app opened, and showPicture holds
// a picture in front of it: the picture becomes one preview frame (NV21, as a camera gives them)
// handed to the app's preview callback. What the app does with the frame stays its own.
package com.dralerix.shamvpn.stubs;

import android.graphics.Bitmap;
import android.hardware.Camera;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
    private static Camera opened;

    @Implementation
    protected static Camera open() {
        // Android's Camera.open() picks the first back-facing camera and returns null when there
        // is none; this opens camera 0 whichever way it faces.
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    @Resetter
    public static void reset() {
        opened = null;
    }

    /**
     * Hands the app one preview frame showing the picture, scaled to fit the preview size and
     * centred on white. Fails when no camera is previewing.
     */
    public static void showPicture(Bitmap picture) {
        ShadowCamera camera = opened == null ? null : Shadow.extract(opened);
        if (camera == null || camera.isReleased() || !camera.isPreviewing()) {
            throw new IllegalStateException("no camera is previewing");
        }
        Camera.Size size = opened.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // NV21: the luminance plane, then the interleaved chroma at half resolution (grey here).
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        float scale = Math.min(width / (float) picture.getWidth(), height / (float) picture.getHeight());
        int shownWidth = (int) (picture.getWidth() * scale);
        int shownHeight = (int) (picture.getHeight() * scale);
        int left = (width - shownWidth) / 2;
        int top = (height - shownHeight) / 2;
        for (int y = 0; y < shownHeight; y++) {
            for (int x = 0; x < shownWidth; x++) {
                int pixel = picture.getPixel((int) (x / scale), (int) (y / scale));
                int luminance = (299 * ((pixel >> 16) & 0xff) + 587 * ((pixel >> 8) & 0xff) + 114 * (pixel & 0xff)) / 1000;
                frame[(top + y) * width + left + x] = (byte) luminance;
            }
        }
        camera.invokePreviewCallback(frame);
    }
}
