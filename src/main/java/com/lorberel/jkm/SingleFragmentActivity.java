/*
 * Base activity for screens that show a single fragment. onCreate sets the subclass's layout, then
 * adds the fragment from createFragment into R.id.fragmentContainer, but only when that container
 * holds no fragment yet.
 */
package com.lorberel.jkm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Hosts one fragment, from createFragment(), in the layout's fragmentContainer.
 */
public abstract class SingleFragmentActivity extends FragmentActivity {

	public abstract int getContentViewId();

	public abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());

		// A restored fragment is already in the container, so none is added twice.
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(R.id.fragmentContainer) == null) {
			Fragment fragment = createFragment();
			// A null from createFragment leaves the container empty instead of failing.
			if (fragment != null)
				fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
		}
	}
}
