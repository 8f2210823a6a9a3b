/*
 * Records whether this activity has been destroyed, via a flag set once onDestroy has run.
 */
package com.elrara.apps.carcalc;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
	private boolean _isFinished = false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_isFinished = true;
	}
	
	public boolean isFinished() {
		return _isFinished;
	}
}
