/*
 * Inflates component XML into a tree of Component objects under a ComponentScreen, resolving short
 * tag names against this package.
 */
package com.telvivik.settings.component;

import android.content.Context;

import com.telvivik.settings.utils.GenericInflater;

/* package */class ComponentInflater extends GenericInflater<Component, ComponentScreen> {

	protected ComponentInflater(Context context) {
		super(context);
		init();
	}

	@Override
	public GenericInflater<Component, ComponentScreen> cloneInContext(Context newContext) {
		return null;
	}

	private void init() {
		setDefaultPackage("com.telvivik.settings.component.");
	}
}
