/*
 * Shows the login screen, or jumps straight to the home screen when the stored preferences already
 * mark the user as logged in. The nested fragment reads and trims the username and password, shows
 * a dialog for an empty field, checks connectivity, and then runs a background task that calls the
 * web service login. On success the task parses the response JSON, saves the user id, name and
 * logged-in flag, and opens the home screen. The fragment is retained, so `mContext` (set on
 * attach, cleared on detach) and `mProgressDialog` are shared between the task and the lifecycle
 * callbacks.
 */
package com.lorberel.jkm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorberel.jkm.common.App;
import com.lorberel.jkm.common.Prefs;
import com.lorberel.jkm.network.Response;
import com.lorberel.jkm.network.WebServiceHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ActLogin extends SingleFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this comes ahead of
		// `super.onCreate`.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Prefs prefs = new Prefs(this);
		// `finish()` takes the login screen off the back stack, so Back from home does not return
		// here; `super.onCreate` still has to run afterwards, as Android requires for every
		// `onCreate`.
		if (prefs.isLoggedIn()) {
			startActivity(new Intent(this, ActHome.class));
			finish();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_fragment;
	}

	@Override
	public Fragment createFragment() {
		// The host activity places this fragment in the layout returned by `getContentViewId`.
		return FragLogin.newInstance();
	}

	public static class FragLogin extends Fragment {

		public static FragLogin newInstance() {
			return new FragLogin();
		}

		/**
		 * Holds the attached activity and is null between `onDetach` and the next `onAttach`;
		 * `onPostExecute` uses this null to tell that the screen has been left.
		 */
		private Context mContext;

		/*
		 * Callback methods
		 */

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);

			mContext = activity;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Kept across rotation, so a running login reaches the new activity.
			setRetainInstance(true);
		}

		@Override
		public void onDetach() {
			super.onDetach();

			// The progress dialog goes with the window it was shown in.
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			mContext = null;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.layout_login, container,
					false);

			edtUsername = (TextView) view.findViewById(R.id.edtUnername);
			edtPassword = (TextView) view.findViewById(R.id.edtPassword);
			btnLogin = (Button) view.findViewById(R.id.btnLogin);

			// Tapping the button only validates; validation decides whether a network call
			// happens.
			btnLogin.setOnClickListener(mClickListenerBtnLogin);

			return view;
		}

		private Button btnLogin;

		TextView edtUsername, edtPassword;

		private View.OnClickListener mClickListenerBtnLogin = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validate();
			}
		};

		/**
		 * Set by the task's `onPreExecute` and dismissed in `onPostExecute` or `onDetach`; the
		 * reference is never cleared after dismissal.
		 */
		ProgressDialog mProgressDialog;

		/**
		 * Checks fields in order and shows at most one dialog per tap: an empty username wins over
		 * an empty password. Because of `trim()`, input such as "   " counts as empty, and the
		 * trimmed values are what get sent.
		 */
		final void validate() {

			String strUsername, strPassword;
			strUsername = edtUsername.getText().toString().trim();
			strPassword = edtPassword.getText().toString().trim();

			if (strUsername.length() == 0) {

				new FragDialog() {

					@Override
					public Dialog createDialog() {
						return new AlertDialog.Builder(getActivity())
								.setIcon(R.drawable.ic_launcher)
								.setTitle("Missing Username")
								.setMessage("Username cannot be empty")
								.setNeutralButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// OK puts the cursor back in the field that needs
												// input.
												edtUsername.requestFocus();
											}
										}).create();
					}
				}.show(getFragmentManager(), "missing-username");

			} else if (strPassword.length() == 0) {

				new FragDialog() {

					@Override
					public Dialog createDialog() {
						return new AlertDialog.Builder(getActivity())
								.setIcon(R.drawable.ic_launcher)
								.setTitle("Missing Password")
								.setMessage("Password cannot be empty")
								.setNeutralButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												edtPassword.requestFocus();
											}
										}).create();
					}
				}.show(getFragmentManager(), "missing-password");

			} else {

				// The login task starts only when the connectivity check passes; otherwise the
				// network-missing dialog is shown and nothing is sent.
				if (App.isInternetAvailable(mContext)) {
					// The argument order matters: `doInBackground` reads the username from
					// `params[0]` and the password from `params[1]`.
					new AsynchTaskLogin().execute(strUsername, strPassword);
				} else {
					FragDialog.DefaultDialog.createDialog(
							FragDialog.DefaultDialog.DLG_NETWORK_MISSING)
							.show(getFragmentManager(), "missing-internet");
				}
			}
		}

		/**
		 * Runs the login off the UI thread and returns an integer result code that `onPostExecute`
		 * matches against the `WebServiceHandler` constants.
		 */
		class AsynchTaskLogin extends AsyncTask<String, Void, Integer> {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				mProgressDialog = ProgressDialog.show(mContext, null,
						"Please wait");
			}

			@Override
			protected Integer doInBackground(String... params) {

				// Only the result code is returned from the background thread; the response body
				// is fetched later, on the UI thread, from `WebServiceHandler.getResponse()`.
				return WebServiceHandler.getMobileLogin(params[0],
						params[1]);
			}

			@Override
			protected void onPostExecute(Integer result) {

				// Dismissing comes before the `mContext` check, so the progress dialog is closed
				// even when the screen is gone.
				mProgressDialog.dismiss();
				// A login screen that has been left shows nothing.
				if (mContext == null)
					return;
				if (result == WebServiceHandler.SUCCESS) {

					// A `SUCCESS` code means the server answered; `response.status` then tells an
					// accepted login from a rejected one.
					Response response = WebServiceHandler.getResponse();
					if (response.status == Response.STATUS_SUCCESS) {

						// A JSON parse failure shows the server-error dialog and stays here,
						// without setLoggedIn having run.
						try {
							JSONObject jsonObject = new JSONObject(
									response.data);

							Prefs prefs = new Prefs(mContext);
							// The JSON must contain a numeric "UserID" and a string "Name"; a
							// missing or mistyped key throws `JSONException`.
							prefs.setUserId(jsonObject.getLong("UserID"));
							prefs.setUserName(jsonObject.getString("Name"));
							prefs.setLoggedIn(true);

						} catch (JSONException e) {
							e.printStackTrace();
							FragDialog.DefaultDialog.createDialog(
									FragDialog.DefaultDialog.DLG_ERROR_SERVER).show(
									getFragmentManager(), "error-server");
							return;
						}

						// Home is started and this activity finished, so Back from home does not
						// come back to the login form.
						startActivity(new Intent(getActivity(), ActHome.class));
						getActivity().finish();

					} else {

						// Any status other than success is reported as a wrong username or
						// password, and focus returns to the username field.
						new FragDialog() {
							@Override
							public Dialog createDialog() {
								return new AlertDialog.Builder(getActivity())
										.setIcon(R.drawable.ic_launcher)
										.setTitle("Incorrect Information")
										.setMessage(
												"Incorrect username/password. Please check and try again.")
										.setNeutralButton(android.R.string.ok,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														edtUsername
																.requestFocus();
													}
												}).create();
							}
						}.show(getFragmentManager(), "incorrect-information");

					}
				} else if (result == WebServiceHandler.ERROR_SERVER) {
					// A server failure shows the generic server dialog; the form keeps its input
					// so the user can tap again.
					FragDialog.DefaultDialog.createDialog(
							FragDialog.DefaultDialog.DLG_ERROR_SERVER).show(
							getFragmentManager(), "error-server");
				} else if (result == WebServiceHandler.ERROR_NETWORK) {
					FragDialog.DefaultDialog.createDialog(
							FragDialog.DefaultDialog.DLG_ERROR_SERVER).show(
							getFragmentManager(), "error-network");
				}
			}

		}
	}
}
