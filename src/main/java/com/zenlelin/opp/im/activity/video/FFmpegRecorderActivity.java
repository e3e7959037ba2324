package com.zenlelin.opp.im.activity.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortebex.utils.TakePictureUtil;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.BasicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录制视频。确定时返回 path（视频文件）和 imagePath（视频旁边的缩略图 jpg）。
 */
public class FFmpegRecorderActivity extends BasicActivity implements View.OnClickListener, SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private TextView tvTimer;
    private ImageView ivStart;
    private View manager;
    private Camera camera;
    private MediaRecorder recorder;
    private File videoFile;
    private boolean recording;
    private int seconds;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vedio_create);
        surfaceView = (SurfaceView) findViewById(R.id.videoView);
        surfaceView.getHolder().addCallback(this);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        tvTimer = (TextView) findViewById(R.id.arc_hf_video_timer);
        ivStart = (ImageView) findViewById(R.id.start);
        manager = findViewById(R.id.manager);
        manager.setVisibility(View.GONE);
        ivStart.setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.again).setOnClickListener(this);
        findViewById(R.id.btn_return).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRecord();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null)
            return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
                if (recording)
                    stopRecord();
                else
                    startRecord();
                break;
            case R.id.ok:
                Intent data = new Intent();
                data.putExtra("path", videoFile.getPath());
                Bitmap bmp = TakePictureUtil.getVideoThumbnail(videoFile.getPath(), 320, 320);
                if (bmp != null)
                    data.putExtra("imagePath", saveThumb(bmp));
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.again: // 重拍
                videoFile.delete();
                startRecord();
                break;
            default: // 取消、返回
                stopRecord();
                if (videoFile != null)
                    videoFile.delete();
                finish();
                break;
        }
    }

    private void startRecord() {
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null)
            dir = getCacheDir();
        try {
            videoFile = File.createTempFile("video", ".mp4", dir);
            recorder = new MediaRecorder();
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(videoFile.getPath());
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.setOrientationHint(90);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            Toast.makeText(this, "录制失败", Toast.LENGTH_SHORT).show();
            return;
        }
        recording = true;
        seconds = 0;
        tvTimer.setText(format(seconds));
        ivStart.setVisibility(View.VISIBLE);
        manager.setVisibility(View.GONE);
        handler.postDelayed(timerTask, 1000);
    }

    private void stopRecord() {
        if (!recording)
            return;
        recording = false;
        handler.removeCallbacks(timerTask);
        try {
            recorder.stop();
        } catch (RuntimeException e) { // 录制时间太短时 stop 会失败
            e.printStackTrace();
        }
        releaseRecorder();
        ivStart.setVisibility(View.GONE);
        manager.setVisibility(View.VISIBLE);
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        camera.lock();
    }

    private String saveThumb(Bitmap bmp) {
        File file = new File(videoFile.getParent(), videoFile.getName().replace(".mp4", ".jpg"));
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            seconds++;
            tvTimer.setText(format(seconds));
            handler.postDelayed(this, 1000);
        }
    };

    private String format(int s) {
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
