/*
 * Home screen that opens attendance taking, member lookup, uploading of pending attendance, and
 * logout. The attendance button leads to the location list, and the member-info button opens the
 * scanner. Upload first asks AttendanceManager whether any local records exist. If they do and a
 * network is available, it sends them as a JSON array with the stored user id on a background
 * task. Local records are deleted only after the server answers with a success status. The
 * fragment is retained, so mContext is swapped on attach and detach while a task may still be
 * running.
 */
package com.lorberel.jkm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.lorberel.jkm.common.App;
import com.lorberel.jkm.common.Prefs;
import com.lorberel.jkm.db.AttendanceManager;
import com.lorberel.jkm.network.Response;
import com.lorberel.jkm.network.WebServiceHandler;
import com.lorberel.jkm.scanner.CaptureActivity;

import org.json.JSONArray;

public class ActHome extends SingleFragmentActivity {

	@Override
	public int getContentViewId() {
		return R.layout.activity_fragment;
	}

	@Override
	public Fragment createFragment() {
		return new FragHome();
	}

	public static class FragHome extends Fragment {

		Context mContext;
		private Button btnAttendance, btnMemberInfo, btnUpload;

		/**
		 * Created once in onCreate and reused by the upload button and by onPostExecute.
		 */
		AttendanceManager mAttendanceManager;

		private ProgressDialog progressDialog;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mContext = activity;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
			// Kept across rotation, so a running upload reports to the new activity.
			setRetainInstance(true);
			// onAttach runs before onCreate, so mContext already holds the activity here.
			mAttendanceManager = new AttendanceManager(mContext);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.activity_home, container, false);

			btnAttendance = (Button) v.findViewById(R.id.btnAttendance);
			btnMemberInfo = (Button) v.findViewById(R.id.btnMemberInfo);
			btnUpload = (Button) v.findViewById(R.id.btnUpload);

			btnAttendance.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, ActLocationList.class));
				}
			});

			btnMemberInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(CaptureActivity.getIntent(mContext));

				}
			});

			btnUpload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Local data is checked before the network, so an empty store shows "Nothing
					// Pending" even when offline.
					if (mAttendanceManager.isDataPresent()) {
						if (App.isInternetAvailable(mContext)) {
							// doInBackground casts params[0] to Long and params[1] to JSONArray,
							// so the order of these two arguments must hold.
							new AsyncUploadPending().execute(new Prefs(mContext).getUserId(), mAttendanceManager.getDataInJsonArray());
						} else {
							FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_NETWORK_MISSING).show(getFragmentManager(), "missing-internet");
						}
					} else {
						// A one-off dialog is made by overriding createDialog in an anonymous
						// FragDialog, with no constant from DefaultDialog.
						new FragDialog() {

							@Override
							public Dialog createDialog() {
								return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher).setTitle("Nothing Pending")
										.setMessage("No pending data found.").setNeutralButton(android.R.string.ok, null).create();
							}
						}.show(getFragmentManager(), "no-pending-data");
					}

				}
			});

			return v;
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// The progress dialog goes with the window it was shown in.
			if (progressDialog != null)
				progressDialog.dismiss();
			mContext = null;
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.act_home, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean handled = false;

			switch (item.getItemId()) {
			case R.id.action_logout:
				// The logged-in flag is cleared before the login screen starts, and finish removes
				// home from the back stack so Back cannot return to it.
				new Prefs(mContext).setLoggedIn(false);
				startActivity(new Intent(mContext, ActLogin.class));
				getActivity().finish();
				handled = true;
				break;

			default:
				// Items this menu does not know go to the base class, whose default returns false.
				handled = super.onOptionsItemSelected(item);
			}

			return handled;

		}

		class AsyncUploadPending extends AsyncTask<Object, Void, Integer> {

			@Override
			protected void onPreExecute() {
				// Stored in the field so that onPostExecute can dismiss it, and onDetach can too
				// if the screen is left during the upload.
				progressDialog = ProgressDialog.show(mContext, "Uploading Pending Data...", "Please wait");
			}

			@Override
			protected Integer doInBackground(Object... params) {
				return WebServiceHandler.insertMemberAttendence((Long) params[0], (JSONArray) params[1]);
			}

			@Override
			protected void onPostExecute(Integer result) {
				progressDialog.dismiss();
				if (result == WebServiceHandler.SUCCESS) {
					Response res = WebServiceHandler.getResponse();

					if (res.status == Response.STATUS_SUCCESS) {
						// The delete runs even when the fragment is detached, because it needs no
						// UI; on any other outcome the records stay for a later upload.
						mAttendanceManager.deleteAll();
						// A screen that has been left shows no outcome.
						if (mContext != null)
							Toast.makeText(mContext, "Data Uploaded Succesfully...", Toast.LENGTH_LONG).show();
					} else if (mContext != null) {
						FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_ERROR_NORMAL).show(getFragmentManager(), "status-failure");
					}

				} else if (result == WebServiceHandler.ERROR_SERVER && mContext != null) {
					// The mContext check is in the condition, so a detached fragment drops the
					// error without showing any dialog.
					FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_ERROR_SERVER).show(getFragmentManager(), "error-server");
				} else if (result == WebServiceHandler.ERROR_NETWORK && mContext != null) {
					FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_ERROR_SERVER).show(getFragmentManager(), "error-network");
				}

			}

		}
	}
}
