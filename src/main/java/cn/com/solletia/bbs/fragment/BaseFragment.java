/*
 * Gives fragments typed access to the application object; app() only works while the fragment is
 * attached, since getActivity() returns null otherwise and the call then throws
 * NullPointerException.
 */
package cn.com.solletia.bbs.fragment;

import android.app.Fragment;

import cn.com.solletia.bbs.IApplication;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {
	public IApplication app() {
		return (IApplication) getActivity().getApplication();
	}
}
