/*
 * Fragment base whose title-bar setters search the fragment's own root view. onCreateViewFragment
 * must run before any setter, because each setter dereferences view without a null check. Each id
 * a setter uses must also exist in that view.
 */
package com.evtelin.yotaapp;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 标签页的基类：标题栏在本页的视图中查找。
 */
public class FragmentBaseActivity extends Fragment {

	protected Activity activity;
	protected View view;

	public void onCreateViewFragment(Fragment fragment, View view) {
		this.activity = fragment.getActivity();
		this.view = view;
	}

	public void setTitle(String title) {
		TextView navTitle = (TextView) view.findViewById(R.id.nav_title);
		navTitle.setText(title);
		navTitle.setVisibility(View.VISIBLE);
		// Title text and title image share one slot; showing either hides the other.
		view.findViewById(R.id.nav_title_img).setVisibility(View.GONE);
	}

	/** 标题显示为图片 */
	public void setTitleImage(int drawable) {
		ImageView titleImage = (ImageView) view.findViewById(R.id.nav_title_img);
		titleImage.setImageResource(drawable);
		titleImage.setVisibility(View.VISIBLE);
		view.findViewById(R.id.nav_title).setVisibility(View.GONE);
	}

	public void setBackShow(boolean show) {
		// Only toggles visibility; no click listener is attached here.
		view.findViewById(R.id.nav_left).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setLeftImageView(OnClickListener listener) {
		View image = view.findViewById(R.id.nav_left_image);
		image.setVisibility(View.VISIBLE);
		image.setOnClickListener(listener);
	}

	public void setRightText(String text, OnClickListener listener) {
		TextView navRight = (TextView) view.findViewById(R.id.nav_right);
		navRight.setText(text);
		navRight.setVisibility(View.VISIBLE);
		navRight.setOnClickListener(listener);
	}
}
