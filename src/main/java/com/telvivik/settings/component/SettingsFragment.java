/*
 * A list fragment that shows one page of config components, which are inflated from a resource
 * into a ComponentManager. It forwards the fragment lifecycle calls to that manager. Load and set
 * requests that arrive before the view exists, or while the manager is inactive, are kept in flags
 * and replayed in onViewCreated and onStart. A scroll target is likewise held until both the
 * screen and the list view exist. Dialogs are hosted by the nested SettingsDialogFragment, which
 * asks its parent fragment to build the Dialog by id and finds that parent again by fragment id
 * after recreation. Subclasses override onCreateDialog, onError and onDialogShowing, and they
 * drive the host activity's action buttons through the helpers at the end.
 */
package com.telvivik.settings.component;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.R;
import com.telvivik.settings.screen.ConfigLoader;
import com.telvivik.settings.screen.OnConfigChangedListener;
import com.telvivik.settings.screen.Settings;
import com.telvivik.settings.screen.SettingsActivity;

public abstract class SettingsFragment extends ListFragment implements
		ConfigLoader, ConfigManager.ConfigCallback {
	private static final String TAG = "SettingsFragment";
	/**
	 * Created with the fragment, so load, set and callback calls can reach it before any view
	 * exists.
	 */
	private ComponentManager mComponentManager = new ComponentManager();
	/**
	 * Set by set() while the manager is inactive; onStart applies the configs once and then clears
	 * it.
	 */
	private boolean mNeedSetWhenStart;
	private OnConfigChangedListener mChangedListener;
	private SettingsActivity mActivity;

	private ListView mListView;
	private int mResourceId;
	/**
	 * Set by load() when there is no view or the manager is inactive; onViewCreated runs the load
	 * after binding the screen and then clears it.
	 */
	private boolean mNeedCreateViewLoad;
	/**
	 * Item key still waiting to be scrolled to, or null when nothing is pending.
	 */
	private String mNeedScrollItem;
	private Settings mSettings;
	/**
	 * Dialog currently tracked for this fragment, or null. It is cleared on pause, on removal, by
	 * removeDialog, and by the dialog's own onDetach.
	 */
	private SettingsDialogFragment mDialogFragment;

	/**
	 * Dialog fragment that leaves building its Dialog to the owning SettingsFragment's
	 * onCreateDialog(int).
	 */
	public static class SettingsDialogFragment extends DialogFragment {
		private static final String KEY_PARENT_FRAGMENT_ID = "key_parent_fragment_id";
		private static final String KEY_DIALOG_ID = "key_dialog_id";
		private int mDialogId;
		private Fragment mParentFragment;
		private DialogInterface.OnCancelListener mOnCancelListener;
		private DialogInterface.OnDismissListener mOnDismissListener;

		/**
		 * The parent is held as a plain reference, and that reference is gone after the system
		 * recreates the dialog; this is why onSaveInstanceState stores the two ids.
		 */
		private static SettingsDialogFragment getInstance(
				SettingsFragment fragment, int id) {
			SettingsDialogFragment dialog = new SettingsDialogFragment();
			dialog.mDialogId = id;
			dialog.mParentFragment = fragment;
			return dialog;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// The ids are saved only when a parent is known; otherwise a restored dialog reads
			// parent id -1 and skips the lookup.
			Fragment fragment = mParentFragment;
			if (fragment != null) {
				outState.putInt(KEY_DIALOG_ID, mDialogId);
				outState.putInt(KEY_PARENT_FRAGMENT_ID, fragment.getId());
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			if (mParentFragment != null
					&& mParentFragment instanceof SettingsFragment) {
				((SettingsFragment) mParentFragment).onDialogShowing();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int parentFragmentId = -1;
			// After recreation, the dialog id and the parent are read back from the saved state.
			// The parent's mDialogFragment is then pointed at this new instance so that onPause
			// and removeDialog can still dismiss it.
			if (savedInstanceState != null) {
				mDialogId = savedInstanceState.getInt(KEY_DIALOG_ID, 0);
				parentFragmentId = savedInstanceState.getInt(
						KEY_PARENT_FRAGMENT_ID, -1);
				if (parentFragmentId > -1) {
					mParentFragment = getFragmentManager().findFragmentById(
							parentFragmentId);
				}

				if (mParentFragment instanceof SettingsFragment) {
					((SettingsFragment) mParentFragment).mDialogFragment = this;
				}
			}

			// The parent's override decides which Dialog matches mDialogId; the base
			// implementation returns null.
			return ((SettingsFragment) mParentFragment).onCreateDialog(mDialogId);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			if (mOnCancelListener != null) {
				mOnCancelListener.onCancel(dialog);
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (mOnDismissListener != null) {
				mOnDismissListener.onDismiss(dialog);
			}
		}

		public int getDialogId() {
			return mDialogId;
		}

		@Override
		public void onDetach() {
			super.onDetach();
			if (mParentFragment instanceof SettingsFragment) {
				// The parent's reference is cleared only if it still points here, so a newer
				// dialog shown by showDialog is not forgotten.
				if (((SettingsFragment) mParentFragment).mDialogFragment == this) {
					((SettingsFragment) mParentFragment).mDialogFragment = null;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mComponentManager.setTag(getTag());
		// Registered here and removed again in onDestroy.
		mComponentManager.addConfigCallback(this);
		// The host must be a SettingsActivity, or this cast throws.
		mActivity = (SettingsActivity) getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Applies a set() that came in while the manager was inactive, before the manager's own
		// onStart runs.
		if (mNeedSetWhenStart) {
			mComponentManager.setConfigs();
			mNeedSetWhenStart = false;
		}

		mComponentManager.onStart();
		// Every start checks the launching intent again, so an intent naming an item scrolls the
		// list to it.
		scrollToConfig(getActivity().getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();
		mComponentManager.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mComponentManager.onPause();
		// dismissAllowingStateLoss does not throw if the activity state has already been saved.
		if (mDialogFragment != null) {
			mDialogFragment.dismissAllowingStateLoss();
			mDialogFragment = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mComponentManager.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mComponentManager.removeConfigCallback(this);
	}

	/**
	 * The screen is inflated only on the first call; while a screen exists, later calls do
	 * nothing, even with another id. The change listener is installed only if
	 * setOnConfigChangedListener ran before this call.
	 */
	public void loadConfigResource(int id) {
		ComponentScreen screen = mComponentManager.getComponentScreen();
		if (screen == null) {
			mResourceId = id;
			mComponentManager.inflateFromResource(getActivity(), mResourceId);
			screen = mComponentManager.getComponentScreen();
			if (mChangedListener != null) {
				screen.setOnChangedListener(new Component.OnChangedListener() {
					@Override
					public void onChanged(Component component) {
						// Reports the changed flag of the component that fired, not of the whole
						// screen.
						mChangedListener.onConfigChanged(SettingsFragment.this,
								component.isChanged());
					}
				});
			} else {
				screen.setOnChangedListener(null);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_config_list_layout,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = getListView();
		mListView.setItemsCanFocus(true);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// If loadConfigResource has not run yet, nothing is bound, and any pending load or scroll
		// stays pending.
		ComponentScreen screen = mComponentManager.getComponentScreen();
		if (screen != null) {
			screen.bind(mListView);
			if (mNeedCreateViewLoad) {
				mComponentManager.loadConfigs();
				mNeedCreateViewLoad = false;
			}

			if (mNeedScrollItem != null) {
				scrollToConfig(mNeedScrollItem);
			}
		}
	}

	public void setSettings(Settings settings) {
		mSettings = settings;
	}

	public ComponentManager getComponentManager() {
		return mComponentManager;
	}

	/**
	 * Scrolls only when the intent's action equals the Settings action and its "tag" extra equals
	 * this fragment's tag. For example, the right action with tag getTag() and item "x" scrolls to
	 * "x". mSettings is used without a null check, so setSettings must be called before onStart.
	 */
	public void scrollToConfig(Intent intent) {
		String action = intent != null ? intent.getAction() : null;
		String tag = intent != null ? intent.getStringExtra("tag") : null;
		String item = intent != null ? intent.getStringExtra("item") : null;
		if (TextUtils.equals(action, mSettings.getAction())
				&& TextUtils.equals(tag, getTag())) {
			if (item != null) {
				scrollToConfig(item);
			}
		}
	}

	/**
	 * If there is no screen or list yet, the key is stored and replayed by onViewCreated.
	 */
	private void scrollToConfig(String item) {
		ComponentScreen screen = mComponentManager.getComponentScreen();
		if (screen != null && mListView != null) {
			int position = screen.findPositionByItemKey(item);
			// setSelection jumps to the row, and smoothScrollToPosition then animates to the same
			// position.
			mListView.setSelection(position);
			mListView.smoothScrollToPosition(position);
			mNeedScrollItem = null;
		} else {
			mNeedScrollItem = item;
		}
	}

	@Override
	public void load() {
		// Otherwise the load is deferred to onViewCreated, which runs it without checking
		// isActive.
		if (getView() != null && mComponentManager.isActive()) {
			mComponentManager.loadConfigs();
		} else {
			mNeedCreateViewLoad = true;
		}
	}

	@Override
	public void set() {
		if (mComponentManager.isActive()) {
			mComponentManager.setConfigs();
		} else {
			mNeedSetWhenStart = true;
		}
	}

	public void cancelDialog() {
		if (mActivity != null) {
			mActivity.cancelDialog();
		}
	}

	/**
	 * save and cancel are dropped, not deferred, while the manager is inactive.
	 */
	@Override
	public void save() {
		if (mComponentManager.isActive()) {
			mComponentManager.confirmConfigSave();
		}
	}

	@Override
	public void cancel() {
		if (mComponentManager.isActive()) {
			mComponentManager.cancelConfigSave();
		}
	}

	@Override
	public boolean hasChanged() {
		// Returns false until a screen has been inflated.
		ComponentScreen screen = mComponentManager.getComponentScreen();
		return screen != null && screen.isChanged();
	}

	@Override
	public void onUpdate(String module, String subModule, String item) {
	}

	@Override
	public boolean error(String module, String subModule, String item) {
		// The error code is read from the ConfigManager singleton when the callback fires.
		ConfigManager cm = ConfigManager.getInstance();
		int errorCode = cm.getErrorCode();
		return onError(module, subModule, item, errorCode);
	}

	protected boolean onError(String module, String subModule, String item,
			int errorCode) {
		return false;
	}

	@Override
	public void setOnConfigChangedListener(OnConfigChangedListener l) {
		mChangedListener = l;
	}

	@Override
	public void onDetach() {
		// The dialog is dismissed only when this fragment is being removed; on any other detach it
		// is left in place.
		if (isRemoving() && mDialogFragment != null) {
			mDialogFragment.dismiss();
			mDialogFragment = null;
		}

		super.onDetach();
	}

	/**
	 * A tracked dialog is only logged. A new one is shown only if the id differs, so calling
	 * showDialog(3) twice shows one dialog. The id in decimal is used as the fragment tag.
	 */
	protected void showDialog(int id) {
		if (mDialogFragment != null) {
			Log.e(TAG, "Old dialog fragment not null!");
		}
		if (mDialogFragment == null || mDialogFragment.getDialogId() != id) {
			mDialogFragment = SettingsDialogFragment.getInstance(
					SettingsFragment.this, id);
			mDialogFragment.show(getActivity().getFragmentManager(),
					Integer.toString(id));
		}
	}

	/**
	 * Called from the dialog fragment's onStart each time it starts.
	 */
	public void onDialogShowing() {

	}

	public Dialog onCreateDialog(int id) {
		return null;
	}

	/**
	 * The dialog is dismissed only when the id matches, but the tracked reference is dropped in
	 * every case.
	 */
	protected void removeDialog(int id) {
		if (mDialogFragment != null && mDialogFragment.getDialogId() == id) {
			mDialogFragment.dismiss();
		}
		mDialogFragment = null;
	}

	protected void setActionButton1(int id,
			android.view.View.OnClickListener listener) {
		// These helpers do nothing while the fragment is detached and getActivity() returns null.
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (activity != null) {
			activity.setActionButton1(id, listener);
		}
	}

	protected void setActionButton2(int id,
			android.view.View.OnClickListener listener) {
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (activity != null) {
			activity.setActionButton2(id, listener);
		}
	}

	protected void hideActionButton(int id) {
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (activity != null) {
			activity.hideActionButton(id);
		}
	}

	protected void setSaveButtonShown(boolean shown) {
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (activity != null) {
			activity.setSaveButtonShown(shown);
		}
	}

	/**
	 * The listener goes only to the dialog tracked now: call this after showDialog. A later
	 * dialog, or one recreated by the system, does not get it.
	 */
	protected void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		if (mDialogFragment != null) {
			mDialogFragment.mOnCancelListener = listener;
		}
	}

	protected void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		if (mDialogFragment != null) {
			mDialogFragment.mOnDismissListener = listener;
		}
	}
}
