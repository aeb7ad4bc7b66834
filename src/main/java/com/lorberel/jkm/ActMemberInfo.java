/*
 * Shows one member's details for a contact id carried in the launching intent. `getIntent` puts
 * the id in an extra, `createFragment` reads it back, and it is passed into the fragment's
 * arguments. The retained fragment fetches the details in a background task on resume, using the
 * stored user id and the contact id. The response is parsed with Gson into `clsMemberInfo` and
 * bound by `initInfo`. `mFetching` and `mMemberInfo` stop a resume from starting a second fetch or
 * from refetching data that is already held.
 */
package com.lorberel.jkm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorberel.jkm.common.App;
import com.lorberel.jkm.common.Prefs;
import com.lorberel.jkm.model.clsMemberInfo;
import com.lorberel.jkm.network.Response;
import com.lorberel.jkm.network.WebServiceHandler;
import com.google.gson.GsonBuilder;

public class ActMemberInfo extends SingleFragmentActivity {

	private static final String ARG_CONTACT_ID = "ContactId";

	/**
	 * Callers build the launch intent here, so the extra key always matches what `createFragment`
	 * reads.
	 */
	public static Intent getIntent(Context context, long contactId) {

		Intent intent = new Intent(context, ActMemberInfo.class);
		intent.putExtra(ARG_CONTACT_ID, contactId);

		return intent;
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_fragment;
	}

	@Override
	public Fragment createFragment() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives -1, which is passed on as the contact id unchanged.
			long contactId = intent.getLongExtra(ARG_CONTACT_ID, -1);
			return FragMemberInfo.newInstance(contactId);
		}
		return null;
	}

	public static class FragMemberInfo extends Fragment {

		public static Fragment newInstance(long contactId) {

			Fragment fragment = new FragMemberInfo();

			// store arguments
			Bundle args = new Bundle();
			// The same key is reused for the fragment argument that `onCreate` reads.
			args.putLong(ARG_CONTACT_ID, contactId);
			fragment.setArguments(args);

			return fragment;
		}

		private Context mContext;

		/**
		 * Set from the arguments in `onCreate`; it stays 0 if the fragment has no arguments.
		 */
		private long mContactId;

		/**
		 * The cached result; the retained instance keeps it across rotation, so later resumes
		 * rebind it without a new request.
		 */
		private clsMemberInfo mMemberInfo;
		/**
		 * True from the task's `onPreExecute` until its `onPostExecute`; it stops a second task
		 * while the first is running.
		 */
		private boolean mFetching;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);

			mContext = activity;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setRetainInstance(true);

			Bundle args = getArguments();
			if (args != null) {

				mContactId = args.getLong(ARG_CONTACT_ID);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			return inflater.inflate(R.layout.layout_member_info, container,
					false);
		}

		@Override
		public void onResume() {
			super.onResume();

			// A fetch that is still running fills the view when it ends.
			if (mFetching)
				return;

			// The first resume fetches; every later resume with data in hand only rebinds the
			// view.
			if (mMemberInfo == null) {

				if (App.isInternetAvailable(mContext)) {

					// `doInBackground` reads the logged-in user id as `params[0]` and the contact
					// id as `params[1]`.
					new AsyncGetMemberInfo().execute(new Prefs(mContext).getUserId(), mContactId);
				} else {
					FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_NETWORK_MISSING).show(
							getFragmentManager(), "missing-internet");
				}
			} else {

				initInfo();
			}
		}

		@Override
		public void onDetach() {
			super.onDetach();

			// The progress dialog goes with the window it was shown in.
			if (progressDialog != null)
				progressDialog.dismiss();
			mContext = null;
		}

		/**
		 * Needs a created view and a non-null `mMemberInfo`, and each text field checked with
		 * `length()` must be non-null. Empty text fields show "-". Phone fields join code and
		 * number with a dash: "022" and "1234567" give "022-1234567", and two empty parts also
		 * give just "-".
		 */
		void initInfo() {

			View view = getView();

			((TextView) view.findViewById(R.id.txtMemberName)).setText(mMemberInfo.Name);
			((TextView) view.findViewById(R.id.txtGender)).setText(mMemberInfo.Gender.length() == 0 ? "-"
					: mMemberInfo.Gender);
			((TextView) view.findViewById(R.id.txtCategory)).setText(mMemberInfo.Category.length() == 0 ? "-"
					: mMemberInfo.Category);
			((TextView) view.findViewById(R.id.txtBloodGroup)).setText(mMemberInfo.BloodGroup.length() == 0 ? "-"
					: mMemberInfo.BloodGroup);
			((TextView) view.findViewById(R.id.txtMarriedStatus))
					.setText(mMemberInfo.MarriedStatus.length() == 0 ? "-" : mMemberInfo.MarriedStatus);
			((TextView) view.findViewById(R.id.txtQualification))
					.setText(mMemberInfo.Qualification.length() == 0 ? "-" : mMemberInfo.Qualification);
			((TextView) view.findViewById(R.id.txtBussinessType))
					.setText(mMemberInfo.TypeOfBussiness.length() == 0 ? "-" : mMemberInfo.TypeOfBussiness);
			((TextView) view.findViewById(R.id.txtProfessionType))
					.setText(mMemberInfo.TypeOfProfession.length() == 0 ? "-" : mMemberInfo.TypeOfProfession);
			((TextView) view.findViewById(R.id.txtBussinessCompanyName)).setText(mMemberInfo.BussinessCompanyName
					.length() == 0 ? "-" : mMemberInfo.BussinessCompanyName);
			((TextView) view.findViewById(R.id.txtDesignation))
					.setText(mMemberInfo.Designation.length() == 0 ? "-" : mMemberInfo.Designation);
			((TextView) view.findViewById(R.id.txtTelephoneR1)).setText(mMemberInfo.R1_code + "-"
					+ mMemberInfo.R1_no);
			((TextView) view.findViewById(R.id.txtTelephoneR2)).setText(mMemberInfo.R2_code + "-"
					+ mMemberInfo.R2_no);
			((TextView) view.findViewById(R.id.txtTelephoneO1)).setText(mMemberInfo.O1_code + "-"
					+ mMemberInfo.O1_no);
			((TextView) view.findViewById(R.id.txtTelephoneO2)).setText(mMemberInfo.O2_code + "-"
					+ mMemberInfo.O2_no);
			((TextView) view.findViewById(R.id.txtMobile)).setText(mMemberInfo.Mobile.length() == 0 ? "-"
					: mMemberInfo.Mobile);
			((TextView) view.findViewById(R.id.txtEmail)).setText(mMemberInfo.Email.length() == 0 ? "-"
					: mMemberInfo.Email);

		}

		/**
		 * Created in `onPreExecute` and dismissed in `onPostExecute` or `onDetach`.
		 */
		private ProgressDialog progressDialog;

		class AsyncGetMemberInfo extends AsyncTask<Long, Void, Integer> {

			@Override
			protected void onPreExecute() {
				mFetching = true;
				progressDialog = ProgressDialog.show(mContext, "Getting Member Details", "Please wait");
			}

			@Override
			protected Integer doInBackground(Long... params) {
				return WebServiceHandler.getMemberDetails(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Dismissing and clearing `mFetching` both come before the `mContext` check, so a
				// fetch that ends after the screen is left does not block a later fetch.
				progressDialog.dismiss();
				mFetching = false;
				// A screen that has been left shows nothing.
				if (mContext == null)
					return;
				if (result == WebServiceHandler.SUCCESS) {

					Response response = WebServiceHandler.getResponse();
					if (response.status == Response.STATUS_SUCCESS) {

						// Gson fills the `clsMemberInfo` fields whose names match the JSON keys;
						// keys missing from the response leave their fields unset.
						mMemberInfo = new GsonBuilder().create().fromJson(response.data, clsMemberInfo.class);
						initInfo();

					} else {
						// A non-success status shows the generic error dialog, and `mMemberInfo`
						// stays null, so the next resume tries again.
						FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_ERROR_NORMAL).show(
								getFragmentManager(), "status-failure");
					}
				} else if (result == WebServiceHandler.ERROR_SERVER) {
					FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_ERROR_SERVER).show(
							getFragmentManager(), "error-server");
				} else if (result == WebServiceHandler.ERROR_NETWORK) {
					FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_ERROR_SERVER).show(
							getFragmentManager(), "error-network");
				}
			}
		}

	}

}
