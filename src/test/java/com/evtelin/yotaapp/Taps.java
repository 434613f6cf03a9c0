/*
 * Drives screens from tests without touch events: type sets an EditText's text by view id, and tap
 * searches the whole window for views showing the given text, climbs to the nearest clickable
 * ancestor and clicks it.
 */
package com.evtelin.yotaapp;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

/** Test input: types into a field and taps the shown view whose text is exactly the given one. */
public final class Taps {

	private Taps() {
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the view with this text, or its nearest clickable parent (rows carry the onClick). */
	public static void tap(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// findViewsWithText matches substrings without regard to case, so hidden views and
			// partial matches are skipped here; the cast assumes every hit is a TextView.
			if (!view.isShown() || !text.contentEquals(((TextView) view).getText())) continue;
			while (view != null && !view.isClickable()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
			if (view == null) continue;
			view.performClick();
			return;
		}
		// Reached only when no visible, exactly matching view has a clickable ancestor, which
		// fails the test.
		throw new AssertionError("no view shows " + text);
	}
}
