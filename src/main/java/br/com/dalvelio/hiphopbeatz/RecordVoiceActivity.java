/*
 * Shows a small fullscreen dialog that records up to five seconds of voice into a WAV file for one
 * pad, or resets that pad to its default sound. The kit and pad come from static fields set by
 * setIndices. setListener must be called first, because the default button and onDestroy both call
 * the listener. The first press of record starts recording; a second press, the close button, a
 * touch outside or the timer's end all finish the activity. onDestroy then stops the recorder,
 * saves the file path in SettingsStore and asks the listener to reload the kit.
 */
package br.com.dalvelio.hiphopbeatz;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

public class RecordVoiceActivity extends Activity {

	protected File outputFile;
	protected AudioRecorder recorder;
	protected Button closeButton;
	protected RelativeLayout transparentLayout;
	protected LinearLayout grayLayout;
	protected TextView recordingText;
	protected ProgressBar progressBar;
	protected Button recordButton;
	protected Button defaultButton;
	protected CountDownTimer timer;
	protected boolean recording = false;

	/**
	 * Static state shared by all instances, set before the activity starts.
	 */
	protected static int presetIndex;
	protected static int kitIndex;
	protected static PadController listener;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.record_voice);

		float scale = getResources().getDisplayMetrics().density;
		// 410 dp converted to pixels; e.g. at density 2.0 the window is 820 px wide.
		float finalSize = 410 * scale;
		this.getWindow().setLayout((int) finalSize, LayoutParams.WRAP_CONTENT);

		StoragePaths paths = new StoragePaths(this);
		File outputDir = new File(paths.getAppDir() + "/User/");
		outputDir.mkdir();
		String fileName = "";
		// Kit 7 uses U_<pad>.wav and other kits use K<kit>_<pad>.wav; e.g. kit 2, pad 5 gives
		// K2_5.wav, and recording the same pad again reuses that name.
		if (kitIndex == 7) fileName = "U_" + presetIndex + ".wav";
		else fileName = "K" + kitIndex + "_" + presetIndex + ".wav";
		outputFile = new File(outputDir + File.separator + fileName);

		closeButton = (Button) findViewById(R.id.buttonClose);
		transparentLayout = (RelativeLayout) findViewById(R.id.transparentLayout);
		grayLayout = (LinearLayout) findViewById(R.id.grayLayout);
		recordingText = (TextView) findViewById(R.id.textRecording);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		recordButton = (Button) findViewById(R.id.buttonRecord);
		defaultButton = (Button) findViewById(R.id.buttonDefault);

		closeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				finish();

			}

		});

		// A touch outside the gray panel closes the dialog with no change unless recording has
		// started.
		transparentLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				finish();

				return false;
			}
		});

		// Consumes touches on the panel so they never reach the transparent layer behind it and
		// close the dialog.
		grayLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		recordingText.setVisibility(TextView.INVISIBLE);
		progressBar.setProgress(0);

		recordButton.setSoundEffectsEnabled(false);
		recordButton.setOnTouchListener(new Button.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();

				switch (action) {
					case MotionEvent.ACTION_DOWN:

						// A second press stops by finishing; the file is saved in onDestroy, not
						// here.
						if (recording) {

							finish();

						} else {

							recording = true;
							recordButton.setText(R.string.record_voice_stop);
							// Disabled while recording so the reset cannot clear the pad during a
							// take.
							defaultButton.setEnabled(false);

							if (recorder != null) {
								recorder.stop();
								recorder.reset();
								recorder.release();
							}
							recorder = AudioRecorder.create();

							recorder.setOutputPath(outputFile.getPath());

							recorder.prepare();
							recorder.start();

							// 5000 ms at 50 ms ticks gives about 100 ticks, so i moves the
							// progress bar toward 100. j blinks the label: it is shown for j 1 to
							// 9, hidden for 10 to 19 and reset at 20, a cycle of about one second.
							timer = new CountDownTimer(5000, 50) {

								int i = 0;
								int j = 0;

								public void onTick(long millisUntilFinished) {

									i++;
									j++;

									progressBar.setProgress(i);

									if (j < 10) {

										recordingText.setText(R.string.record_voice_recording);
										recordingText.setVisibility(TextView.VISIBLE);

									} else if (j < 20) {

										recordingText.setVisibility(TextView.INVISIBLE);

									} else {
										j = 0;
									}
								}

								public void onFinish() {

									finish();

								}
							}.start();
						}

						// Consuming ACTION_DOWN handles the press here; other actions return
						// false.
						return true;
				}

				return false;
			}
		});

		// With nothing custom stored, or for kit 7, there is no default to return to.
		if (SettingsStore.getPadFile(kitIndex, presetIndex).equals("") || kitIndex == 7) {
			defaultButton.setEnabled(false);
		}

		defaultButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Stores the empty path that the check above treats as no custom sound, then
				// reloads the kit.
				SettingsStore.setPadFile(kitIndex, presetIndex, "");
				RecordVoiceActivity.this.finish();
				listener.reloadKit();

			}

		});
	}

	/**
	 * Runs however the dialog closes; a non-null recorder means a take was started, so its file is
	 * bound to the pad even if it was stopped early.
	 */
	public void onDestroy() {
		super.onDestroy();

		if (timer != null) {
			timer.cancel();
		}

		if (recorder != null) {
			recorder.stop();
			recorder.reset();
			recorder.release();
			recorder = null;

			SettingsStore.setPadFile(kitIndex, presetIndex, outputFile.getPath());
			listener.reloadKit();
		}

		// The listener may not be ready to show an interstitial; any failure here is ignored so
		// teardown completes.
		try {
			listener.showInterstitial();
		} catch (Exception exc) {
		}
	}

	/**
	 * Must be called before starting the activity, because onCreate builds the file name from
	 * these values.
	 */
	public static void setIndices(int kit, int pad) {
		presetIndex = pad;
		kitIndex = kit;
	}

	public static void setListener(PadController controller) {
		listener = controller;
	}

}
