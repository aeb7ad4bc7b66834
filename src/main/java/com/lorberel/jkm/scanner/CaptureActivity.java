/*
 * Runs the camera preview, decodes each frame for a barcode and treats its text as a numeric
 * contact id; the manual entry dialog calls the same onpositiveListener. The camera is opened in
 * onResume and released in onPause, while the surface callback tracks mHasSurface, so the preview
 * starts from whichever of the two comes last. With no event the id opens the member's details and
 * this screen ends; otherwise it becomes one AttendanceManager row and the screen stays open for
 * the next card.
 */
package com.lorberel.jkm.scanner;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lorberel.jkm.ActMemberInfo;
import com.lorberel.jkm.DialogFragManual;
import com.lorberel.jkm.DialogFragManual.DialogFragManualListner;
import com.lorberel.jkm.R;
import com.lorberel.jkm.db.AttendanceManager;

import java.io.IOException;

/**
 * Reads a member's card, a barcode holding the contact id, or takes the id typed in
 * DialogFragManual. With a location and an event the id is stored as attendance; without them the
 * member's details open.
 */
public class CaptureActivity extends FragmentActivity implements DialogFragManualListner {

	private static final String ARG_LOCATION_ID = "location_id";
	private static final String ARG_EVENT_ID = "event_id";

	public static Intent getIntent(Context context) {
		return new Intent(context, CaptureActivity.class);
	}

	public static Intent getIntent(Context context, long locationId, long eventId) {
		Intent intent = getIntent(context);
		intent.putExtra(ARG_LOCATION_ID, locationId);
		intent.putExtra(ARG_EVENT_ID, eventId);
		return intent;
	}

	/**
	 * Both are -1 when the intent came from the one-argument getIntent.
	 */
	private long mLocationId, mEventId;

	private Camera mCamera;
	private Camera.Size mPreviewSize;
	private SurfaceHolder mHolder;
	private boolean mHasSurface;

	private MultiFormatReader mReader = new MultiFormatReader();
	// A card held in front of the camera decodes in every frame; it is taken once.
	private String mLastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		// -1 marks a missing extra: without an event this screen looks a member up.
		Intent intent = getIntent();
		mLocationId = intent.getLongExtra(ARG_LOCATION_ID, -1);
		mEventId = intent.getLongExtra(ARG_EVENT_ID, -1);

		mHolder = ((SurfaceView) findViewById(R.id.surfacePreview)).getHolder();
		mHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mHasSurface = true;
				// mCamera is null when the surface appears while paused; onResume starts the
				// preview in that case.
				if (mCamera != null)
					startPreview();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mHasSurface = false;
			}
		});

		findViewById(R.id.btnManual).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DialogFragManual().show(getSupportFragmentManager(), "manual-entry");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		mCamera = Camera.open();
		// Read once per resume; onPreviewFrame sizes its luminance source from it, so every frame
		// must be this size.
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		mCamera.setPreviewCallback(mPreviewCallback);
		if (mHasSurface)
			startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The callback is cleared before release so no frame reaches a released camera, and the
		// null that follows is what surfaceCreated checks.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {

			// The frame's first plane is its luminance, which is all the reader needs.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width,
					mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false);
			String text;
			try {
				text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (NotFoundException e) {
				return;
			} finally {
				// Runs after both a decode and a NotFoundException, so every frame starts from a
				// clean reader.
				mReader.reset();
			}

			// Only a repeat of the text read just before is ignored: reading card A, then B, then
			// A takes A twice. Non-numeric text is also remembered, so its toast shows once, not
			// on every frame.
			if (text.equals(mLastText))
				return;
			mLastText = text;

			try {
				// Text such as 12a, or a number beyond the range of long, ends in the toast below.
				onpositiveListener(Long.parseLong(text));
			} catch (NumberFormatException e) {
				Toast.makeText(CaptureActivity.this, "Not a member card", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onpositiveListener(long contactId) {

		if (mEventId == -1) {
			startActivity(ActMemberInfo.getIntent(this, contactId));
			finish();
		} else if (new AttendanceManager(this).insert(contactId, mEventId, mLocationId,
				System.currentTimeMillis()) == -1) {
			// insert gives -1 when the contact is already stored under this event; RulesTest shows
			// this for a repeat with a later time.
			Toast.makeText(this, "Attendance already marked", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "Attendance stored", Toast.LENGTH_SHORT).show();
		}
	}

}
