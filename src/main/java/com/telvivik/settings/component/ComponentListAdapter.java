/*
 * Feeds a ComponentScreen's visible components to a list as rows. Each row is a
 * list_item_component_layout container that holds the component's own view. That view is created
 * once by createView and then moved between containers. The visible list is rebuilt on every
 * getCount, and each component gets a task that invalidates the adapter when its visibility
 * changes.
 */
package com.telvivik.settings.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvivik.settings.R;

import java.util.ArrayList;
import java.util.List;

/* package */class ComponentListAdapter extends BaseAdapter {
	private static final String TAG = "ComponentListAdapter";
	private ComponentScreen mScreen;
	private List<Component> mVisibleComponents = new ArrayList<Component>();
	private LayoutInflater mInflater;

	ComponentListAdapter(LayoutInflater inflater, ComponentScreen screen) {
		mScreen = screen;
		mInflater = inflater;
	}

	@Override
	public int getCount() {
		updateVisibleComponents(); // Refresh the visible list whenever the
									// count is queried.
		return mVisibleComponents.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions refer to the list built by the latest getCount.
		return mVisibleComponents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// The list never selects or clicks a row itself.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_component_layout, parent, false);
		}
		ViewGroup container = (ViewGroup) convertView;

		Component component = (Component) getItem(position);
		View componentLayout;

		if (component.getView() == null) {
			componentLayout = component.createView(mInflater, parent);

		} else {
			componentLayout = component.getView();
			// A view can have only one parent, so it is first detached from the container that
			// held it; that container holds only this view.
			ViewGroup oldContainer = (ViewGroup) componentLayout.getParent();
			if (oldContainer != null) {
				oldContainer.removeAllViews();
			}
		}

		container.removeAllViews();
		container.addView(componentLayout);

		return convertView;
	}

	private void updateVisibleComponents() {
		mVisibleComponents.clear();
		for (int i = 0; i < mScreen.getComponentCount(); ++i) {
			Component componet = mScreen.getComponent(i);
			if (componet.getVisibility() == View.VISIBLE) {
				mVisibleComponents.add(componet);
			}
			setInnerVisibilityTask(componet);
		}
	}

	private void setInnerVisibilityTask(Component componet) {
		componet.setInnerVisibilityTask(new Runnable() {

			@Override
			public void run() {
				notifyDataSetInvalidated();
			}
		});
	}
}
