/*
 * Lists the events of one location and opens the scanner for the event the user taps. The activity
 * reads the location id from its launch intent and passes it to a retained list fragment through
 * its arguments. In onResume the fragment starts a background task with the stored user id and
 * that location id. The task's onPostExecute reads the shared reply from WebServiceHandler, turns
 * its JSON into clsEvent objects with Gson and sets an adapter over them. The lifecycle callbacks
 * and the task share mContext, mFetching and lstEvents, and mContext is null whenever the fragment
 * is detached.
 */
package com.lorberel.jkm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.lorberel.jkm.model.clsEvent;
import com.lorberel.jkm.network.Response;
import com.lorberel.jkm.network.WebServiceHandler;
import com.lorberel.jkm.scanner.CaptureActivity;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActEventList extends SingleFragmentActivity {

	public static final String ARG_LOCATION_ID = "location_id";

	/**
	 * onCreate of this activity reads ARG_LOCATION_ID back out of the intent built here, through
	 * createFragment.
	 */
	public static Intent getIntent(Context from, long locationId) {
		Intent intent = new Intent(from, ActEventList.class);
		intent.putExtra(ARG_LOCATION_ID, locationId);
		return intent;
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_fragment;
	}

	@Override
	public Fragment createFragment() {
		FragEventList frag = null;
		Intent intent = getIntent();
		if (intent != null) {
			// getLongExtra yields -1 when the extra is absent, and createFragment then returns
			// null instead of a fragment.
			long id = intent.getLongExtra(ARG_LOCATION_ID, -1);
			if (id != -1) {
				frag = FragEventList.newInstance(id);
			}
		}
		return frag;
	}

	public static class FragEventList extends ListFragment {

		/**
		 * The id travels in the arguments Bundle, which Android restores when it re-creates the
		 * fragment, so onCreate can read it back.
		 */
		public static FragEventList newInstance(long locationId) {
			FragEventList frag = new FragEventList();
			Bundle args = new Bundle();
			args.putLong(ARG_LOCATION_ID, locationId);
			frag.setArguments(args);
			return frag;
		}

		private Context mContext;
		private ProgressDialog progressDialog;
		/**
		 * True from onPreExecute to onPostExecute; onResume checks it so a retained fragment does
		 * not start a second fetch.
		 */
		private boolean mFetching;

		private long mLocationId;
		private ArrayList<clsEvent> lstEvents;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mContext = activity;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// A retained instance keeps lstEvents, mFetching and a running task across a rotation;
			// only the view and context are replaced.
			setRetainInstance(true);

			Bundle args = getArguments();
			// Without arguments, mLocationId keeps its default of 0.
			if (args != null)
				mLocationId = args.getLong(ARG_LOCATION_ID);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.layout_event_list, container, false);

			ListView listView = (ListView) v.findViewById(android.R.id.list);
			// The footer is added in onCreateView, before onPostExecute sets any adapter on this
			// list.
			listView.addFooterView(new View(mContext));

			return v;
		}

		@Override
		public void onResume() {
			super.onResume();

			// A null list means no fetch has finished yet. onPostExecute always leaves it
			// non-null, so the list is fetched at most once, even after a failure. A fetch that is
			// still running is not started again.
			if (lstEvents == null && !mFetching) {
				if (App.isInternetAvailable(mContext)) {
					// doInBackground reads params[0] as the user id and params[1] as the location
					// id, so this order must hold.
					new AsyncGetEventList().execute(new Prefs(mContext).getUserId(), mLocationId);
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

			// The adapter is built directly over lstEvents, so position indexes the same list.
			startActivity(CaptureActivity.getIntent(mContext, mLocationId, lstEvents.get(position).EventID));
		}

		class AsyncGetEventList extends AsyncTask<Long, Void, Integer> {

			@Override
			protected void onPreExecute() {
				mFetching = true;
				// Kept in a field so that onPostExecute can dismiss it, and onDetach can too when
				// the screen is left mid-fetch.
				progressDialog = ProgressDialog.show(mContext, "Please wait", "Fetching Event List");
			}

			@Override
			protected Integer doInBackground(Long... params) {
				// Runs off the UI thread and returns only a result code; the parsed reply is
				// fetched later through WebServiceHandler.getResponse().
				return WebServiceHandler.getEventList(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(Integer result) {
				progressDialog.dismiss();
				mFetching = false;
				// A screen that has been left shows nothing.
				if (mContext == null)
					return;
				Response res = WebServiceHandler.getResponse();

				if (result == WebServiceHandler.SUCCESS) {

					if (res.status == Response.STATUS_SUCCESS) {
						Type type = new TypeToken<List<clsEvent>>() {
						}.getType();
						// TypeToken keeps the List<clsEvent> element type that erasure would lose;
						// if res.data is null, Gson returns null, which the check below replaces.
						lstEvents = new GsonBuilder().create().fromJson(res.data, type);
					} else {
						FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_ERROR_NORMAL).show(getFragmentManager(), "status-failure");
					}

				} else if (result == WebServiceHandler.ERROR_SERVER) {
					FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_ERROR_SERVER).show(getFragmentManager(), "error-server");
				} else if (result == WebServiceHandler.ERROR_NETWORK) {
					// A network error shows the same DLG_ERROR_SERVER dialog, only under its own
					// tag.
					FragDialog.DefaultDialog.createDialog(FragDialog.DefaultDialog.DLG_ERROR_SERVER).show(getFragmentManager(), "error-network");
				}

				if (lstEvents == null)
					lstEvents = new ArrayList<clsEvent>();

				// The adapter wraps lstEvents itself, so list rows and onListItemClick positions
				// stay in step.
				ArrayAdapter<clsEvent> adapter = new ArrayAdapter<clsEvent>(mContext, android.R.layout.simple_list_item_1, lstEvents);
				setListAdapter(adapter);

			}
		}

	}
}
