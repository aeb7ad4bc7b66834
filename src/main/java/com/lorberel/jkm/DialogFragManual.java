/*
 * Dialog that asks for a numeric contact id. OK parses the trimmed text as a long, hands it to the
 * host activity through `DialogFragManualListner`, and closes the dialog. Cancel just closes it.
 * The host activity must implement the interface, or the cast on OK throws `ClassCastException`.
 */
package com.lorberel.jkm;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class DialogFragManual extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The style is set in `onCreate`, before the dialog is built, so the app theme applies to
		// it.
		setStyle(STYLE_NORMAL, R.style.AppBaseTheme);
	}

	/**
	 * Implemented by the host activity to receive the parsed id.
	 */
	public interface DialogFragManualListner {
		void onpositiveListener(long contactId);
	}

	private EditText edtContactId;
	private Button btnOk, btnCancel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dlg_manual_entry, container, false);

		edtContactId = (EditText) v.findViewById(R.id.edtContactId);
		btnOk = (Button) v.findViewById(R.id.btnOk);
		btnCancel = (Button) v.findViewById(R.id.btnCancel);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String strContactId = edtContactId.getText().toString().trim();
				// Empty input shows a toast and leaves the dialog open.
				if (strContactId.length() == 0) {

					Toast.makeText(getActivity(), "Enter Contat Id", Toast.LENGTH_LONG).show();
				} else {

					try {
						// `parseLong` accepts an optional sign, so "-5" passes; input such as
						// "12a", or a value beyond the long range, throws and shows the second
						// toast.
						long contactId = Long.parseLong(strContactId);

						DialogFragManualListner activity = (DialogFragManualListner) getActivity();
						activity.onpositiveListener(contactId);

						// The dialog closes only after the listener has returned.
						dismiss();

					} catch (NumberFormatException e) {

						Toast.makeText(getActivity(), "Enter valid Contat Id", Toast.LENGTH_LONG).show();
					}

				}
			}

		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		getDialog().setTitle("Enter Contact Id");

		return v;
	}
}
