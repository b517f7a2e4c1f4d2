package com.xys.libzxing.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.priberix.pop.R;
import com.xys.libzxing.zxing.utils.LogTool;

import java.io.IOException;
import java.util.List;

/**
 * The scanner module's screen: a camera preview on R.id.capture_preview whose NV21 frames are
 * decoded with ZXing, plus a manual phone field (R.id.et_phone_number) with a submit button
 * (R.id.btn_submit). Results go to the Listener given to startAction. After a code is decoded the
 * preview stops and no further frame is decoded until restartPreviewAfterDelay runs.
 *
 * Frames are requested one at a time with setOneShotPreviewCallback and decoded on the thread that
 * delivers them (the main thread, which opened the camera).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface Listener {
        void onDecoded(String result, CaptureActivity activity);

        void onSubmit(EditText et_phone_number, CaptureActivity activity);
    }

    private static final int REQUEST_CAMERA = 1;

    /**
     * Passed as an object, not through the Intent, so it is held here for the screen to use.
     */
    private static Listener sListener;

    private SurfaceHolder surfaceHolder;
    private boolean hasSurface;
    private EditText et_phone_number;

    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    /**
     * True while frames are wanted: set when the preview starts, cleared once a code is decoded.
     */
    private boolean decoding;

    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable restartPreview = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                camera.startPreview();
                decoding = true;
                requestFrame();
            }
        }
    };

    public static void startAction(Context ctx, Listener listener) {
        sListener = listener;
        Intent intent = new Intent(ctx, CaptureActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);

        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sListener != null) {
                    sListener.onSubmit(et_phone_number, CaptureActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(restartPreview);
        closeCamera();
        super.onPause();
    }

    /**
     * Scanning resumes delayMs from now: the preview restarts and frames are decoded again.
     */
    public void restartPreviewAfterDelay(long delayMs) {
        handler.removeCallbacks(restartPreview);
        handler.postDelayed(restartPreview, delayMs);
    }

    /**
     * The open camera, or null while the screen is paused or the camera could not be opened.
     */
    public Camera getCamera() {
        return camera;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            onCameraUnavailable();
            return;
        }
        camera.setDisplayOrientation(90);
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
        } catch (RuntimeException e) {
            LogTool.e("camera parameters: " + e);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // With no surface yet, the preview starts without a display; surfaceCreated attaches it
        // (Camera allows setting the display once after startPreview in that case).
        if (hasSurface) {
            attachDisplay();
        }
        camera.startPreview();
        decoding = true;
        requestFrame();
    }

    private void onCameraUnavailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            Toast.makeText(this, "无法打开相机，可手动输入手机号", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "未获得相机权限，可手动输入手机号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void attachDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            LogTool.e("camera display: " + e);
        }
    }

    private void closeCamera() {
        decoding = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestFrame() {
        if (camera != null && decoding) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!decoding || camera == null || data == null) {
            return;
        }
        String text = decode(data, previewWidth, previewHeight);
        if (text == null) {
            requestFrame();
            return;
        }
        // One result per code: the preview holds still until restartPreviewAfterDelay.
        decoding = false;
        camera.stopPreview();
        if (sListener != null) {
            sListener.onDecoded(text, this);
        }
    }

    /**
     * Decodes the frame's luminance (the Y plane of NV21) as it comes from the sensor, then turned
     * 90 degrees, since the screen is portrait and 1D barcodes are read along rows.
     */
    String decode(byte[] data, int width, int height) {
        if (width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (text == null) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            text = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
        }
        return text;
    }

    private String decode(PlanarYUVLuminanceSource source) {
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (camera != null) {
                attachDisplay();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
