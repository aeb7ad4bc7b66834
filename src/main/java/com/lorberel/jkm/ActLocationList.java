/*
 * Fetches the locations for the stored user and shows them as a list; tapping one opens
 * ActEventList for that location's id. The activity hosts a retained list fragment. Its onResume
 * starts a background fetch when no list is loaded and none is running. onPostExecute turns the
 * shared reply from WebServiceHandler into clsLocation objects with Gson. It sets the adapter only
 * on a success status, and shows an error dialog otherwise. mContext, mFetching and lstLocations
 * are shared by the lifecycle callbacks and the task.
 */
package com.lorberel.jkm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorberel.jkm.common.App;
import com.lorberel.jkm.common.Prefs;
import com.lorberel.jkm.model.clsLocation;
import com.lorberel.jkm.network.Response;
import com.lorberel.jkm.network.WebServiceHandler;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActLocationList extends SingleFragmentActivity {

	@Override
	public int getContentViewId() {
		return R.layout.activity_fragment;
	}

	@Override
	public Fragment createFragment() {
		return FragLocationList.newInstance();
	}

	public static class FragLocationList extends ListFragment {

		public static FragLocationList newInstance() {
			return new FragLocationList();
		}

		private Context mContext;
		private ProgressDialog progressDialog;
		/**
		 * True from onPreExecute to onPostExecute, so that a retained fragment resumed mid-fetch
		 * does not start a second task.
		 */
		private boolean mFetching;

		/**
		 * Set only on a successful fetch; the adapter and onListItemClick both use this same list.
		 */
		private ArrayList<clsLocation> lstLocations;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mContext = activity;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// A retained instance keeps lstLocations and any running task across a rotation.
			setRetainInstance(true);

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Reuses the event list's layout; the footer below is added before any adapter is set.
			View v = inflater.inflate(R.layout.layout_event_list, container, false);

			ListView listView = (ListView) v.findViewById(android.R.id.list);
			listView.addFooterView(new View(mContext));

			return v;
		}

		@Override
		public void onResume() {
			super.onResume();

			// lstLocations stays null after a failed fetch, so each later onResume tries again,
			// unless a fetch is still running.
			if (lstLocations == null && !mFetching) {
				if (App.isInternetAvailable(mContext)) {
					// Only the user id is passed, and doInBackground reads it as params[0].
					new AsyncTaskGetLocationList().execute(new Prefs(mContext).getUserId());
				} else {
					FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_NETWORK_MISSING).show(getFragmentManager(), "missing-internet");
				}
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

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// Rows exist only once an adapter built over lstLocations is set, so position indexes
			// this list.
			clsLocation location = lstLocations.get(position);
			startActivity(ActEventList.getIntent(mContext, location.LocationID));
		}

		class AsyncTaskGetLocationList extends AsyncTask<Long, Void, Integer> {

			@Override
			protected void onPreExecute() {
				mFetching = true;
				// Stored in the field so that onPostExecute can dismiss it, and onDetach can too
				// if the screen is left first.
				progressDialog = ProgressDialog.show(mContext, "Please wait", "Fetching Location list");
			}

			@Override
			protected Integer doInBackground(Long... params) {
				return WebServiceHandler.getLocationList(params[0]);
			}

			@Override
			protected void onPostExecute(Integer result) {
				progressDialog.dismiss();
				mFetching = false;
				// A screen that has been left shows nothing.
				if (mContext == null)
					return;
				if (result == WebServiceHandler.SUCCESS) {
					Response res = WebServiceHandler.getResponse();

					if (res.status == Response.STATUS_SUCCESS) {
						Type type = new TypeToken<List<clsLocation>>() {
						}.getType();
						// TypeToken keeps the List<clsLocation> element type for Gson, which a
						// plain class literal cannot carry.
						lstLocations = new GsonBuilder().create().fromJson(res.data, type);
						ArrayAdapter<clsLocation> adapter = new ArrayAdapter<clsLocation>(mContext, android.R.layout.simple_list_item_1, lstLocations);
						// The adapter is set only here, so a failed fetch leaves the list without
						// rows.
						setListAdapter(adapter);
					} else {
						FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_ERROR_NORMAL).show(getFragmentManager(), "status-failure");
					}

				} else if (result == WebServiceHandler.ERROR_SERVER) {
					FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_ERROR_SERVER).show(getFragmentManager(), "error-server");
				} else if (result == WebServiceHandler.ERROR_NETWORK) {
					// A network error shows the same DLG_ERROR_SERVER dialog as a server error,
					// only under its own tag.
					FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_ERROR_SERVER).show(getFragmentManager(), "error-network");
				}

			}

		}

	}
}
