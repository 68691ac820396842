/*
 * Shows a small fullscreen picker of fifteen pad images. Tapping one closes the picker and reports
 * the pad and its group to the PadController set by setListener. setListener must be called before
 * the activity is created, because every pad click calls it. The close button or a touch outside
 * closes the picker with no selection.
 */
package br.com.dalvelio.hiphopbeatz;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class UserPresetActivity extends Activity {

	protected Button closeButton;
	protected RelativeLayout transparentLayout;
	protected LinearLayout grayLayout;

	/**
	 * Static, so it is shared by every instance and outlives each one until replaced.
	 */
	protected static PadController listener;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.user_preset);

		float scale = getResources().getDisplayMetrics().density;
		// 390 dp converted to pixels; e.g. at density 1.5 the window is 585 px wide.
		float finalSize = 390 * scale;
		this.getWindow().setLayout((int) finalSize, LayoutParams.WRAP_CONTENT);

		closeButton = (Button) findViewById(R.id.buttonClose);
		transparentLayout = (RelativeLayout) findViewById(R.id.transparentLayout);
		grayLayout = (LinearLayout) findViewById(R.id.grayLayout);

		closeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				finish();

			}

		});

		// A touch anywhere outside the gray panel closes the picker without selecting.
		transparentLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				finish();

				return false;
			}
		});

		// Consumes panel touches so they never reach the transparent layer and close the picker.
		grayLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		// Array index equals the pad number, pad0 to pad14, and each listener below passes its own
		// index.
		ImageView [] pads = new ImageView[]{
			(ImageView) findViewById(R.id.pad0),
			(ImageView) findViewById(R.id.pad1),
			(ImageView) findViewById(R.id.pad2),
			(ImageView) findViewById(R.id.pad3),
			(ImageView) findViewById(R.id.pad4),
			(ImageView) findViewById(R.id.pad5),
			(ImageView) findViewById(R.id.pad6),
			(ImageView) findViewById(R.id.pad7),
			(ImageView) findViewById(R.id.pad8),
			(ImageView) findViewById(R.id.pad9),
			(ImageView) findViewById(R.id.pad10),
			(ImageView) findViewById(R.id.pad11),
			(ImageView) findViewById(R.id.pad12),
			(ImageView) findViewById(R.id.pad13),
			(ImageView) findViewById(R.id.pad14),
		};

		// Groups follow pad % 5: remainder 0 (pads 0, 5, 10) gives group 0, remainder 4 (pads 4,
		// 9, 14) gives group 2, and all other pads give group 1.
		pads[0].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// finish only schedules the close, so the listener call after it still runs.
				UserPresetActivity.this.finish();
				UserPresetActivity.listener.selectUserPad(0, 0);

			}

		});

		pads[1].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				UserPresetActivity.listener.selectUserPad(1, 1);

			}

		});

		pads[2].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				UserPresetActivity.listener.selectUserPad(2, 1);

			}

		});

		pads[3].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				UserPresetActivity.listener.selectUserPad(3, 1);

			}

		});

		pads[4].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				// Remainder 4 under the pad % 5 rule, so group 2.
				UserPresetActivity.listener.selectUserPad(4, 2);

			}

		});

		pads[5].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				// Pad 5 starts the pattern again with group 0.
				UserPresetActivity.listener.selectUserPad(5, 0);

			}

		});

		pads[6].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				UserPresetActivity.listener.selectUserPad(6, 1);

			}

		});

		pads[7].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				UserPresetActivity.listener.selectUserPad(7, 1);

			}

		});

		pads[8].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				UserPresetActivity.listener.selectUserPad(8, 1);

			}

		});

		pads[9].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				UserPresetActivity.listener.selectUserPad(9, 2);

			}

		});

		pads[10].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				// Pad 10 has remainder 0, so group 0.
				UserPresetActivity.listener.selectUserPad(10, 0);

			}

		});

		pads[11].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				UserPresetActivity.listener.selectUserPad(11, 1);

			}

		});

		pads[12].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				UserPresetActivity.listener.selectUserPad(12, 1);

			}

		});

		pads[13].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				UserPresetActivity.listener.selectUserPad(13, 1);

			}

		});

		pads[14].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				UserPresetActivity.this.finish();
				// Last pad; remainder 4 gives group 2, as for pads 4 and 9.
				UserPresetActivity.listener.selectUserPad(14, 2);

			}

		});
	}

	/**
	 * Must be set before any pad can be tapped, since the click handlers call it directly.
	 */
	public static void setListener(PadController controller) {
		listener = controller;
	}

}
