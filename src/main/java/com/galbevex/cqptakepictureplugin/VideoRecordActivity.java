/*
 * Turns the photo screen into a two-press recorder. The first press takes a still through the
 * parent's flow, and once it is saved, a MediaRecorder starts writing an MP4 through the same
 * camera. The second press stops recording and finishes. Whether recorder is null tells which
 * press this is. The result carries the still's saveImagePath plus saveVideoPath, and failing to
 * save the still or to prepare the recorder finishes with code -1.
 */
package com.galbevex.cqptakepictureplugin;

import android.media.MediaRecorder;
import android.os.Bundle;

import java.io.IOException;

/**
 * 录视频页面：第一次点击拍一张照片并开始录像，第二次点击停止并返回
 */
public class VideoRecordActivity extends TakePictureActivity {
    MediaRecorder recorder;
    private String saveImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shutterButton.setText("录像");
    }

    @Override
    protected void onShutter() {
        // No recorder yet means this is the first press, so take the still.
        if (recorder == null) {
            super.onShutter();
            return;
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        // The result reports the still's path; saveVideoPath was already added to result when
        // recording started.
        finishWithImage(saveImagePath);
    }

    @Override
    protected void onPictureSaved(String path) {
        if (path == null) {
            finishWithImage(null);
            return;
        }
        saveImagePath = path;
        String saveVideoPath = newFile(".mp4").getPath();
        // The camera stops its preview after takePicture, so it is restarted before being unlocked
        // for the recorder.
        camera.startPreview();
        // Unlocking lets MediaRecorder take over the camera through setCamera.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // MediaRecorder requires the sources to be set before the output format, and the format
        // before the output file and encoders, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(saveVideoPath);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setPreviewDisplay(holder.getSurface());
        try {
            recorder.prepare();
        } catch (IOException e) {
            finishWithImage(null);
            return;
        }
        recorder.start();
        // The video path is added only after recording has started, so a failed prepare returns no
        // saveVideoPath.
        result.putExtra("saveVideoPath", saveVideoPath);
        shutterButton.setText("停止");
    }

    @Override
    protected void onDestroy() {
        // Releases a recorder left running when the screen is destroyed mid-recording; super then
        // releases the camera.
        if (recorder != null) {
            recorder.release();
        }
        super.onDestroy();
    }
}
