/*
 * Groups child components read by the inflater and acts for them as one unit: it is changed when
 * any child is, and it passes cancel and confirm on to every child. Its own view and value are
 * empty defaults. A listener set on the group is wrapped once per child and fires only when the
 * set of changed children goes from empty to non-empty or back.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivik.settings.utils.GenericInflater;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ComponentGroup extends Component implements GenericInflater.Parent<Component> {
	private static final String TAG = "ComponentGroup";
	private OnComponentAddedListener mAddedListener;
	protected List<Component> mComponents = new ArrayList<Component>();
	private HashSet<Component> mChangedSet = new HashSet<Component>();

	public ComponentGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
		return null; // A plain group has no view of its own.
	}

	@Override
	protected void onSetValue(int value) {

	}

	@Override
	protected void onSetValue(String value) {

	}

	@Override
	protected int onGetIntValue() {
		return 0; // ComponentGroup has no internal value, always return the
					// default value during the getting operation.
	}

	@Override
	protected String onGetStringValue() {
		return null; // ComponentGroup has no internal value, always return the
						// default value during the getting operation.
	}

	@Override
	public boolean isChanged() {
		// Any changed child makes the group changed; a group with no children is unchanged.
		for (int i = 0; i < mComponents.size(); ++i) {
			Component component = mComponents.get(i);
			if (component.isChanged()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setOnChangedListener(final OnChangedListener l) {
		// Only children present now get the wrapper; children added later get no listener. Passing
		// null clears each child's listener.
		for (int i = 0; i < mComponents.size(); ++i) {
			Component component = mComponents.get(i);
			if (l != null) {
				component.setOnChangedListener(new OnChangedListener() {

					@Override
					public void onChanged(Component component) {
						// E.g. children A and B: A changes, set {A}, fires; B changes, {A,B},
						// silent; A reverts, {B}, silent; B reverts, empty, fires.
						boolean oldChanged = !mChangedSet.isEmpty();
						if (component.isChanged()) {
							mChangedSet.add(component);
						} else {
							mChangedSet.remove(component);
						}
						boolean newChanged = !mChangedSet.isEmpty();
						if (oldChanged != newChanged)
							l.onChanged(ComponentGroup.this);
					}
				});
			} else {
				component.setOnChangedListener(null);
			}

		}
	}

	@Override
	public void addItemFromInflater(Component child) {
		// Children with no module or submodule key of their own inherit the group's.
		if (child.getModuleKey() == null) {
			child.mModuleKey = mModuleKey;
		}
		if (child.getSubmoduleKey() == null) {
			child.mSubmoduleKey = mSubmoduleKey;
		}
		// The added listener fires only when the child was really added.
		if (addComponent(child) && mAddedListener != null) {
			mAddedListener.onAdded(child);
		}
	}

	/* package */
	void setOnComponentAddedListener(OnComponentAddedListener listener) {
		mAddedListener = listener;
	}

	public int getComponentCount() {
		return mComponents.size();
	}

	public Component getComponent(int position) {
		return mComponents.get(position);
	}

	protected boolean addComponent(Component child) {
		boolean result = false;
		// Duplicates and items whose canDisplay is false are dropped; the result says whether the
		// list grew.
		if (!mComponents.contains(child) && child.canDisplay()) {
			mComponents.add(child);
			result = true;
		}
		return result;
	}

	protected boolean removeComponent(Component child) {
		return mComponents.remove(child);
	}

	/* package */
	void cancelConfigSave() {
		for (Component component : mComponents) {
			component.cancelConfigSave();
		}
		// Every child is back at its baseline, so none counts as changed any more.
		mChangedSet.clear();
	}

	/* package */
	void confirmConfigSave() {
		for (Component component : mComponents) {
			component.confirmConfigSave();
		}
		mChangedSet.clear();
	}

	/* package */
	interface OnComponentAddedListener {
		void onAdded(Component config);
	}
}
