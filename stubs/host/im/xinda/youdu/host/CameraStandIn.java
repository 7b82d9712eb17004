// Host side: plain stand-in for the phone's camera and its media engine (a device and codecs,
// which can't run here), where the program records and reads a video: VideoCaptureActivity's
// VideoCameraPreview and SystemVideoRecorder, and ImagePresenter's MediaMetadataRetriever.
// install() gives the device a back camera with its 480p recording profile (Start.device() calls
// it); createSurfaces gives the plain SurfaceViews of a window that is shown their surfaces, as the
// window manager does (Start calls it as an activity shows; a VideoView's or GLSurfaceView's is not
// made: they draw through engines that the host doesn't run); src/test/resources/robolectric.properties
// registers the two shadows below:
// - RecorderShadow: MediaRecorder's stop writes the clip to its output file, an MP4 (ftyp, and moov
//   with mvhd and one video track's tkhd) of the time recorded and the video size set, with no media
//   data: the camera sees nothing here;
// - RetrieverShadow: MediaMetadataRetriever reads an MP4's duration (mvhd) and video size (tkhd)
//   from its file, and answers a frame of that size in one dark grey (no decoder runs here).
package im.xinda.youdu.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

public class CameraStandIn {

    /** The device's back camera, and the 480p recording profile that it offers. */
    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(60,
                CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30,
                640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    /** Tells the callbacks of each plain SurfaceView in the shown view that its surface is created. */
    public static void createSurfaces(View view) {
        if (view.getClass() == SurfaceView.class) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Implements(MediaRecorder.class)
    public static class RecorderShadow extends ShadowMediaRecorder {
        private long startedAt;

        @Implementation
        @Override
        protected void start() {
            super.start();
            startedAt = SystemClock.elapsedRealtime();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                Files.write(Paths.get(getOutputPath()), clip(getVideoWidth(), getVideoHeight(), SystemClock.elapsedRealtime() - startedAt));
            } catch (IOException e) {
                throw new RuntimeException("stop failed.", e);
            }
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class RetrieverShadow extends ShadowMediaMetadataRetriever {
        /** The clip's duration in ms, width and height; null for a file that holds no MP4 header. */
        private int[] clip;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            super.setDataSource(path);
            try {
                clip = read(ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))), new int[3]);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            if (clip == null) {
                return super.extractMetadata(keyCode);
            }
            switch (keyCode) {
                case MediaMetadataRetriever.METADATA_KEY_DURATION: return String.valueOf(clip[0]);
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH: return String.valueOf(clip[1]);
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT: return String.valueOf(clip[2]);
                default: return null;
            }
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            if (clip == null || clip[1] <= 0 || clip[2] <= 0) {
                return super.getFrameAtTime(timeUs, option);
            }
            Bitmap frame = Bitmap.createBitmap(clip[1], clip[2], Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(0x40, 0x40, 0x40));
            return frame;
        }
    }

    /** An MP4 header: ftyp, then moov with mvhd (timescale 1000) and one track's tkhd. */
    static byte[] clip(int width, int height, long millis) {
        ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, (int) millis).putInt(20, 0x10000).putShort(24, (short) 0x100);
        matrix(mvhd, 36).putInt(96, 2);
        ByteBuffer tkhd = ByteBuffer.allocate(84).putInt(0, 3).putInt(12, 1).putInt(20, (int) millis);
        matrix(tkhd, 40).putInt(76, width << 16).putInt(80, height << 16);
        byte[] ftyp = ByteBuffer.allocate(16).put("isom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp42".getBytes(StandardCharsets.US_ASCII)).array();
        return concat(box("ftyp", ftyp), box("moov", concat(box("mvhd", mvhd.array()), box("trak", box("tkhd", tkhd.array())))));
    }

    private static ByteBuffer matrix(ByteBuffer box, int at) {
        return box.putInt(at, 0x10000).putInt(at + 16, 0x10000).putInt(at + 32, 0x40000000);
    }

    private static byte[] box(String type, byte[] content) {
        return ByteBuffer.allocate(8 + content.length).putInt(8 + content.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(content).array();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(a, 0, a.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    /** Walks the boxes up to the buffer's limit, into moov and trak; null when no mvhd is found. */
    private static int[] read(ByteBuffer boxes, int[] clip) {
        boolean found = false;
        while (boxes.remaining() >= 8) {
            int start = boxes.position();
            int size = boxes.getInt();
            String type = new String(new byte[] {boxes.get(), boxes.get(), boxes.get(), boxes.get()}, StandardCharsets.US_ASCII);
            if (size < 8 || start + size > boxes.limit()) {
                break;
            }
            if (type.equals("moov") || type.equals("trak")) {
                found |= read(boxes.slice(start + 8, size - 8), clip) != null;
            } else if (type.equals("mvhd")) {
                clip[0] = (int) (boxes.getInt(start + 24) * 1000L / boxes.getInt(start + 20));
                found = true;
            } else if (type.equals("tkhd") && boxes.getInt(start + 84) != 0) {
                clip[1] = boxes.getInt(start + 84) >>> 16;
                clip[2] = boxes.getInt(start + 88) >>> 16;
            }
            boxes.position(start + size);
        }
        return found ? clip : null;
    }
}
