/*
 * Root of the component tree. It keeps a flat list in which each nested group is replaced by the
 * group's items, and it binds that list to a ListView through ComponentListAdapter.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

public class ComponentScreen extends ComponentGroup {
	public ComponentScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addItemFromInflater(Component child) {
		super.addItemFromInflater(child);
		if (child instanceof ComponentGroup) {
			ComponentGroup group = (ComponentGroup) child;
			// The group itself is removed. Items the group later gets from the inflater are added
			// to the screen as well, and they stay in the group.
			removeComponent(child);
			group.setOnComponentAddedListener(new OnComponentAddedListener() {
				@Override
				public void onAdded(Component config) {
					addComponent(config);
				}
			});

		}
	}

	public void bind(ListView list) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ComponentListAdapter adapter = new ComponentListAdapter(inflater, this);
		list.setAdapter(adapter);
	}

	Component findComponentByItemKey(String key) {

		for (Component component : mComponents) {
			if (key.equals(component.getItemKey()))
				return component;
		}

		return null;
	}

	/**
	 * Positions count all items, hidden ones included, and 0 is returned when no item matches.
	 */
	int findPositionByItemKey(String key) {
		
		for (int i = 0; i < mComponents.size(); i++){
			Component component = mComponents.get(i);
			if (key.equals(component.getItemKey())) {
				return i;
			}
		}
		
		return 0;
	}
}
