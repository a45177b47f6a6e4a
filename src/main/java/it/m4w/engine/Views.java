package it.m4w.engine;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the views of one type in a view tree.
 */
final class Views {

	private Views() {
	}

	/**
	 * Every view of the given type under root, at any depth.
	 */
	static <T> List<T> find(ViewGroup root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			// A matching ViewGroup is both collected and searched, so the list is depth-first with
			// each parent before its children.
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof ViewGroup) {
				found.addAll(find((ViewGroup) child, type));
			}
		}
		return found;
	}
}
