/*
 * Base fragment that keeps the host Activity received in onAttach as mActivity for subclasses and
 * can send the user back to the Login screen.
 */
package com.telverio.weagent.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telverio.weagent.activity.Login;

public class BaseFragment extends Fragment{
	protected View mView;
	protected Activity mActivity;
	protected boolean isNetworkAvailable = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	/**
	 * Starts Login and then finishes the host activity, so Back does not return to it. The
	 * fragment must be attached, because both mActivity and getActivity() are used.
	 */
	protected void redirectLogin(){
		Intent intent = new Intent(mActivity,Login.class);
		this.mActivity.startActivity(intent);
		this.getActivity().finish();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
}
