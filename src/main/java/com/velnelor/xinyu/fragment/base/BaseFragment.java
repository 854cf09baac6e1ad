/*
 * Base fragment that keeps itself registered with EventBus from onCreate to onDestroy. It inflates
 * the shared fragment_base layout and exposes its layBodyBox container to subclasses as bodyBox.
 * Subclasses then fill in initView, initData and initListener, which run in that order. Page start
 * and end are reported to MobclickAgent under the subclass's simple name.
 */
package com.velnelor.xinyu.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velnelor.xinyu.R;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
	protected View rootView;
	protected RelativeLayout bodyBox;

	private void registerEventBus() {
		// EventBus 3 throws if the registered object has no @Subscribe method, so every subclass
		// needs at least one.
		EventBus.getDefault().register(this);
	}

	private void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	public View findView(int id) {
		// Returns null before onCreateView has run.
		return (rootView != null) ? rootView.findViewById(id) : null;
	}

	protected abstract void initData();

	protected abstract void initView();

	protected abstract void initListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerEventBus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_base, container, false);
		rootView = v;
		bodyBox = (RelativeLayout) findView(R.id.layBodyBox);
		initView();
		initData();
		initListener();
		return v;
	}

	@Override
	public void onDestroy() {
		unregisterEventBus();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
