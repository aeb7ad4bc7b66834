/*
 * Base for alert dialogs shown as retained dialog fragments. Subclasses supply `createDialog`,
 * which `onCreateDialog` calls each time the fragment builds its dialog. `DefaultDialog` maps four
 * integer codes to ready-made subclasses that each have a single OK button. Any other code gives
 * null.
 */
package com.lorberel.jkm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public abstract class FragDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Keeps the fragment across configuration changes instead of having it recreated.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Building the dialog here means each build uses the activity that is current at that
		// moment.
		return createDialog();
	}

	public abstract Dialog createDialog();

	/**
	 * Default dialogs
	 */
	public static class DefaultDialog {

		/**
		 * Codes accepted by `createDialog`; any other value gives null.
		 */
		public static final int DLG_NETWORK_MISSING = 0, DLG_ERROR_SERVER = 1, DLG_ERROR_NETWORK = 2, DLG_ERROR_NORMAL = 3;

		/**
		 * Returns a new unshown fragment that the caller must `show()`; for an unlisted code it
		 * returns null.
		 */
		public static FragDialog createDialog(int dlgType) {

			FragDialog dialog = null;

			switch (dlgType) {
			case DLG_NETWORK_MISSING:

				dialog = new FragDialog() {

					@Override
					public Dialog createDialog() {
						// A null listener means OK only closes the dialog.
						return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher)
								.setTitle("Internet Missing").setMessage("Internet not found.")
								.setNeutralButton(android.R.string.ok, null).create();
					}
				};

				break;

			// server error
			case DLG_ERROR_SERVER:

				dialog = new FragDialog() {

					@Override
					public Dialog createDialog() {
						return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher)
								.setTitle("Server Error").setMessage("Please try again later...")
								.setNeutralButton(android.R.string.ok, null).create();
					}
				};

				break;

			case DLG_ERROR_NETWORK:

				dialog = new FragDialog() {

					@Override
					public Dialog createDialog() {
						return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher)
								.setTitle("Network Error").setMessage("Please try again later...")
								.setNeutralButton(android.R.string.ok, null).create();
					}
				};

				break;

			case DLG_ERROR_NORMAL:

				dialog = new FragDialog() {

					@Override
					public Dialog createDialog() {
						return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher)
								.setTitle("Error Occurred").setMessage("Please try again later...")
								.setNeutralButton(android.R.string.ok, null).create();
					}
				};

				break;

			}

			return dialog;
		}
	}
}
