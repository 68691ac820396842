package br.com.dalvelio.hiphopbeatz;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Dialog-style screen with a title, an action button and a list; a subclass fills them in its own
 * onCreate after calling this one.
 */
public class DialogActivity extends Activity {

	protected TextView titleView;
	protected Button actionButton;
	protected ListView listView;
	protected Button closeButton;
	protected RelativeLayout transparentLayout;
	protected LinearLayout grayLayout;

	/**
	 * Subclasses must call this first; the view fields stay null until it has run.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hides the status bar while this screen is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.dialog_list);

		// At a density of 2.0 the panel is 410 × 2 = 820 pixels wide.
		float scale = getResources().getDisplayMetrics().density;
		// Same 410 density-independent width as the other dialog screens.
		this.getWindow().setLayout((int) (410 * scale), LayoutParams.WRAP_CONTENT);

		titleView = (TextView) findViewById(R.id.textTitle);
		actionButton = (Button) findViewById(R.id.buttonAction);
		listView = (ListView) findViewById(R.id.listView);
		closeButton = (Button) findViewById(R.id.buttonClose);
		transparentLayout = (RelativeLayout) findViewById(R.id.transparentLayout);
		grayLayout = (LinearLayout) findViewById(R.id.grayLayout);

		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Touching outside the panel closes it.
		transparentLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				// The event is left unconsumed; finish() has already been requested.
				return false;
			}
		});

		// Touches on the panel are kept so they do not reach the transparent layer behind it.
		grayLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

}
