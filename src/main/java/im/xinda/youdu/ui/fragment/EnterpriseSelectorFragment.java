/*
 * Shows a list of enterprise accounts over the login screen and hands the chosen one to the host
 * activity. The host must be a LoginActivity or a LoginForgotChooseAccountActivity for a selection
 * or a close to reach it. showPanel fades a panel in and marks the fragment as showing. hidePanel
 * fades that panel out, drops the reference and asks the host to close the fragment.
 */
package im.xinda.youdu.ui.fragment;

import im.xinda.youdu.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import im.xinda.youdu.jgapi.EntAccount;
import im.xinda.youdu.ui.activities.LoginActivity;
import im.xinda.youdu.ui.activities.LoginForgotChooseAccountActivity;
import im.xinda.youdu.ui.adapter.EntAccountAdapter;
import im.xinda.youdu.ui.utils.ViewAnimations;

import java.util.ArrayList;


public class EnterpriseSelectorFragment extends Fragment {

	private ListView listView;
	private EntAccountAdapter adapter;
	private ImageButton closeButton;
	
	/**
	 * Accounts may be given before the view exists; onCreateView builds the adapter from whatever
	 * list is stored at that moment.
	 */
	private ArrayList accounts;
	private boolean showing;
	private View panel;
	
	private void onCloseClick(View view) {
		close();
	}
	
	/**
	 * The adapter reports the row as a decimal string, which is parsed back into an index into
	 * accounts.
	 */
	private void onAccountSelected(String index) {
		if (getActivity() instanceof LoginActivity) {
			((LoginActivity) getActivity()).setEnterprise((EntAccount) accounts.get(Integer.valueOf(index).intValue()));
		}
        if (getActivity() instanceof LoginForgotChooseAccountActivity) {
            ((LoginForgotChooseAccountActivity) getActivity()).setEnterprise((EntAccount) accounts.get(Integer.valueOf(index).intValue()));
        }
		// A selection closes with animation true, while close() passes false.
		hidePanel(true);
	}
	
	private static boolean consumeTouch(View view, MotionEvent event) {
		// Returning true swallows every touch on the root view, so nothing beneath the overlay
		// receives it.
		return true;
	}
	
	public void close() {
		hidePanel(false);
	}
	
	public void hidePanel(boolean animation) {
		showing = false;
		if (panel != null) {
			ViewAnimations.fadeOutAndHide(panel, 150);
			// Clearing the reference makes a second hide skip the fade.
			panel = null;
		}
		if (getActivity() instanceof LoginActivity) {
			((LoginActivity) getActivity()).closeEnterpriseFragment(animation);
		}
        if (getActivity() instanceof LoginForgotChooseAccountActivity) {
            ((LoginForgotChooseAccountActivity) getActivity()).closeEnterpriseFragment(animation);
        }
	}
	
	public boolean isShowing() {
		return showing;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_enterprise_selector, null);
		view.setOnTouchListener((View view2, MotionEvent event) ->
            consumeTouch(view2, event)
        );
		listView = view.findViewById(R.id.enterprise_list);
		closeButton = view.findViewById(R.id.enterprise_close);
		closeButton.setOnClickListener((View view2) ->
            onCloseClick(view2)
        );
		adapter = new EntAccountAdapter(getActivity(), accounts);
		adapter.setOnItemClickListener((String index) ->
            onAccountSelected(index)
        );
		listView.setAdapter(adapter);
		return view;
	}
	
	public void setAccounts(ArrayList accounts) {
		this.accounts = accounts;
		// listView is null until onCreateView runs. After that the adapter also exists and is
		// given the new list.
		if (listView != null) {
			adapter.setData(accounts);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void showPanel(View panel) {
		this.panel = panel;
		panel.setVisibility(View.VISIBLE);
		this.showing = true;
		ViewAnimations.fadeIn(panel, 150);
    }
}
