/*
 * Shows a live camera preview with an unread-count label and a location label, and on a shutter
 * press writes the JPEG to the app's external files directory and finishes with a result Intent
 * holding "code" (0 when saved, -1 when not) and "saveImagePath". onCreate opens the camera and
 * registers the activity as the surface callback, so the preview starts only once the surface
 * exists. It also publishes itself in CQPTakePictureConfig, and onDestroy undoes that and releases
 * the camera. Subclasses change the capture flow by overriding onShutter and onPictureSaved,
 * reusing newFile, finishWithImage and the shared result Intent.
 */
package com.galbevex.cqptakepictureplugin;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照页面
 */
public class TakePictureActivity extends Activity implements SurfaceHolder.Callback {
    protected Camera camera;
    protected SurfaceHolder holder;
    protected Button shutterButton;
    //返回给模块的结果
    protected Intent result = new Intent();
    private TextView unreadCountView;
    private TextView locationTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_picture);
        unreadCountView = findViewById(R.id.unread_count);
        locationTitleView = findViewById(R.id.location_title);
        shutterButton = findViewById(R.id.shutter);
        // getIntExtra falls back to 0 when the caller sent no unreadCount.
        setButtonContent(getIntent().getIntExtra("unreadCount", 0), getIntent().getStringExtra("locationTitle"));
        //模块通过公共上下文更新或关闭当前页面
        CQPTakePictureConfig.getInstance().currentContext = this;

        // Camera.open() with no argument opens the first back-facing camera, which stays held
        // until onDestroy releases it.
        camera = Camera.open();
        holder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
        holder.addCallback(this);
        shutterButton.setOnClickListener(v -> onShutter());
    }

    /**
     * 设置未读消息数量、定位内容
     */
    public void setButtonContent(int unreadCount, String locationTitle) {
        unreadCountView.setText(String.valueOf(unreadCount));
        locationTitleView.setText(locationTitle);
    }

    protected void onShutter() {
        // Only the JPEG callback is set. The bytes are written inside that callback, and
        // onPictureSaved then gets the file path, or null if writing failed.
        camera.takePicture(null, null, (data, c) -> onPictureSaved(savePicture(data)));
    }

    /**
     * 照片已保存，path 为 null 表示保存失败
     */
    protected void onPictureSaved(String path) {
        finishWithImage(path);
    }

    protected File newFile(String suffix) {
        // The name is the current time in milliseconds plus the suffix, for example <millis>.jpg.
        return new File(getExternalFilesDir(null), System.currentTimeMillis() + suffix);
    }

    private String savePicture(byte[] data) {
        File file = newFile(".jpg");
        // The path is returned only after the write completes. Any IOException, including failing
        // to open the file, yields null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    protected void finishWithImage(String saveImagePath) {
        result.putExtra("code", saveImagePath == null ? -1 : 0);
        result.putExtra("saveImagePath", saveImagePath);
        // The result code is always RESULT_OK, so callers must read "code" to tell success from
        // failure. Extras a subclass put into result earlier are sent along.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            //没有预览也可以拍照
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points here, so destroying an older screen does
        // not unset a newer one that has already registered.
        if (CQPTakePictureConfig.getInstance().currentContext == this) {
            CQPTakePictureConfig.getInstance().currentContext = null;
        }
        camera.release();
        super.onDestroy();
    }
}
