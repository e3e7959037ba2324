/*
 * Records camera video into a temporary .3gp file in an "interest" folder on external storage and
 * returns its path to the caller. The surface callback opens the camera and starts the preview
 * once the surface exists. The start button calls recorder(), which stops the preview, hands the
 * unlocked camera to a MediaRecorder, starts recording and starts a one-second Handler timer.
 * closeRecorder() ends both the recording and the timer. The ok, cancel, again and back buttons
 * then return the path, leave, record again into the same file, or leave.
 */
package com.nortebex.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortebex.R;

import java.io.File;
import java.io.IOException;

public class VedioCreateActivity extends Activity {

	/**
	 * Opened in surfaceCreated and released either in surfaceDestroyed or in finishActivity.
	 */
	protected Camera camera;
	/**
	 * True while the camera preview runs; recorder() and surfaceDestroyed check it before stopping
	 * the preview.
	 */
	protected boolean isPreview;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private File videoFile;
	private Button buttonOk, buttonCancel, buttonBack, buttonAgain;
	private ImageView buttonStart;
	private LinearLayout manager;
	private File dir;
	private TextView timer;
	/**
	 * Set only after the recorder has started, and cleared when the start button stops a
	 * recording.
	 */
	private boolean isRecording = false;
	private int hour = 0;
	private int minute = 0;
	private int second = 0;
	/**
	 * Shared with the timer task: while true, each tick posts the next one.
	 */
	private boolean timerRunning = true;
	private Handler handler = new Handler();
	/**
	 * Created lazily by recorder() and set back to null by closeRecorder, so the next recording
	 * builds a new one.
	 */
	private MediaRecorder recorder;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vedio_create);
		mSurfaceView = (SurfaceView) findViewById(R.id.videoView);
		mSurfaceHolder = mSurfaceView.getHolder();
		// The callback is registered before the layout is shown, so the camera opens as soon as
		// the surface is created.
		surfaceViewShow();
		timer = (TextView) findViewById(R.id.arc_hf_video_timer);
		File sdCardDir = Environment.getExternalStorageDirectory();
		String path = sdCardDir.getAbsolutePath() + File.separator + "interest"
				+ File.separator;
		dir = new File(path);
		if (!dir.exists()) {
			// mkdir creates only the last folder, so this relies on the external storage root
			// already existing.
			dir.mkdir();
		}
		try {
			// Each visit gets a uniquely named .3gp file. If creation fails, the screen closes
			// as if cancelled: there is nowhere to record to.
			videoFile = File.createTempFile("video", ".3gp", dir);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
		initBottomBtn();
		initRecorder();
	}

	private void surfaceViewShow() {
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				closeRecorder(); // leaving the screen ends a recording in progress
				if (camera != null) {
					if (isPreview) {
						camera.stopPreview();
						isPreview = false;
					}
					camera.release();
					camera = null;

				}

				mSurfaceView = null;
				mSurfaceHolder = null;
				recorder = null;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					camera = Camera.open();
					Camera.Parameters parameters = camera.getParameters();
					parameters.setPreviewFrameRate(5); // 每秒5帧
					parameters.setPictureFormat(PixelFormat.JPEG); // 设置照片的输出格式
					parameters.set("jpeg-quality", 85); // 照片质量
					parameters.set("orientation", "portrait");
					// Build.VERSION.SDK is a string and is parsed to compare with FROYO; before
					// FROYO the rotation is requested through camera parameters instead.
					if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
						camera.setDisplayOrientation(90);
					} else {
						parameters.set("orientation", "portrait");
						parameters.set("rotation", 90);
					}
					camera.setDisplayOrientation(90);
					camera.setParameters(parameters);
					camera.setPreviewDisplay(holder); // 通过surfaceview显示取景画面
					camera.startPreview(); // 开始预览
					isPreview = true;
				} catch (Exception e) {
					e.printStackTrace();
					finish(); // no camera to record with
				}
				mSurfaceHolder = holder;
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				mSurfaceHolder = holder;
			}

		});

		// Push-buffer surfaces are what older Android versions need to show a camera preview.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	private void initRecorder() {
		buttonStart = (ImageView) findViewById(R.id.start);
		buttonStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles. While recording, it stops, hides itself and shows the
				// ok/cancel/again bar. Otherwise it starts recording and keeps the bar hidden.
				if (isRecording) {
					buttonStart.setImageResource(R.drawable.main_home_rb_selector);
					manager.setVisibility(View.VISIBLE);
					buttonStart.setVisibility(View.GONE);
					closeRecorder();
					isRecording = false;
				} else {
					recorder();
					manager.setVisibility(View.GONE);
					buttonStart.setImageResource(R.drawable.main_home_rb_selector);
				}
			}
		});
	}

	private void initBottomBtn() {
		manager = (LinearLayout) findViewById(R.id.manager);
		manager.setVisibility(View.GONE);
		buttonOk = (Button) findViewById(R.id.ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The launching intent is reused to carry the recorded file's path back under
				// "file".
				Intent data = getIntent();
				data.putExtra("file", videoFile.getPath());
				setResult(Activity.RESULT_OK, data);
				finishActivity();
			}
		});
		buttonCancel = (Button) findViewById(R.id.cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeRecorder();
				finishActivity();
			}
		});
		buttonAgain = (Button) findViewById(R.id.again);
		buttonAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counters are cleared and timerRunning set back to true before recording restarts, so the
				// timer starts again from 00:00:00.
				closeRecorder();
				hour = 0;
				minute = 0;
				second = 0;
				timerRunning = true;
				buttonStart.setVisibility(View.VISIBLE);
				buttonStart.setImageResource(R.drawable.main_home_rb_selector);
				manager.setVisibility(View.GONE);
				recorder();
			}
		});

		buttonBack = (Button) findViewById(R.id.btn_return);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeRecorder();
				finishActivity();
			}
		});
	}

	private void closeRecorder() {
		// Clearing timerRunning stops the timer task from posting itself again.
		timerRunning = false;
		if (recorder != null) {
			recorder.stop();
			recorder.reset();
			recorder.release();
			recorder = null;
		}

	}

	public void recorder() {
		try {
			// The preview is stopped before the camera is handed to the recorder, which drives its
			// own preview.
			if (isPreview)
				camera.stopPreview();
			if (recorder == null) {
				recorder = new MediaRecorder();
				try {
					// The camera must be unlocked so that MediaRecorder can use it; a failure to
					// unlock is ignored here.
					camera.unlock();
				} catch (Exception e) {

				}
				recorder.setCamera(camera);
			} else {
				// A recorder kept from an earlier run is reset so that its settings can be applied
				// again.
				recorder.reset(); // 重置辅助类一遍下次继续使用
			}
			// This uses the holder that the surface callbacks stored, so it needs surfaceCreated
			// to have run.
			recorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); // 视频源
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 音频源
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); // 视频输出格式
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); // 视频录制格式
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// Recording stops on its own after 80000 ms, which is 80 seconds.
			recorder.setMaxDuration(80000);
			recorder.setOutputFile(videoFile.getPath());
			try {
				// Writes a 90-degree rotation hint into the file, matching the rotated preview.
				recorder.setOrientationHint(90);
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.prepare();
			recorder.start();
			// The first timer tick comes one second after recording starts, and isRecording is set
			// only once start() has returned.
			handler.postDelayed(task, 1000);
			isRecording = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Runnable task = new Runnable() {

		@Override
		public void run() {
			if (timerRunning) {
				// Re-posts itself every second while timerRunning is true. At 59 seconds, the next tick
				// gives one more minute and 0 seconds.
				handler.postDelayed(this, 1000);
				second++;
				if (second >= 60) {
					minute++;
					second = second % 60;
				}
				// Minutes roll over in the same way: 59:59 followed by one tick becomes 01:00:00.
				if (minute >= 60) {
					hour++;
					minute = minute % 60;
				}
				timer.setText(format(hour) + ":" + format(minute) + ":"
						+ format(second));
			}
		}
	};

	/**
	 * Camera is released without a null check, so this assumes the surface has not already been
	 * destroyed.
	 */
	private void finishActivity() {
		camera.release();
		camera = null;
		recorder = null;
		finish();
	}

	/**
	 * Pads single digits to two characters: 7 gives "07", and 12 stays "12".
	 */
	public String format(int i) {
		String s = i + "";
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}

	/**
	 * 删除单个文件
	 * 
	 * @param sPath
	 *            被删除文件的文件名
	 * @return 路径为已存在的文件时返回true，否则返回false
	 */
	@Override
	public boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

}
