/*
 * Bottom sheet that builds its views in code and adds them to the activity's content frame instead
 * of returning them from onCreateView. onDestroyView removes those views and reports the dismissal
 * to the listener. Builder.show puts the titles into arguments and adds the fragment in a
 * back-stack transaction, keeping the commit id. dismiss pops that entry, so the back key also
 * closes the sheet. isCancel starts true and is cleared only by an option button.
 */
package com.evtelin.yotaapp.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evtelin.yotaapp.R;

/**
 * 从屏幕底部弹出的选项菜单：若干选项按钮加一个取消按钮，背后是半透明遮罩。
 * 以Fragment加入返回栈，返回键也可关闭。
 */
public class ActionSheet extends Fragment {

	/**
	 * 关闭与选项点击的回调
	 */
	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	private static final String STATE_BACK_STACK_ID = "back_stack_id";

	private ActionSheetListener listener;
	/**
	 * Commit id from show, saved across recreation; -1 means none, and dismiss then removes the
	 * fragment directly.
	 */
	private int backStackId = -1;
	/**
	 * Guards dismiss, so a second tap pops nothing more.
	 */
	private boolean dismissed = false;
	private boolean isCancel = true;
	private ViewGroup parentView;
	private View sheetView;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the commit id so dismiss pops the right entry after recreation; the
			// listener field is set only by the Builder.
			backStackId = savedInstanceState.getInt(STATE_BACK_STACK_ID, -1);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_BACK_STACK_ID, backStackId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		float density = getResources().getDisplayMetrics().density;
		// 10 dp in pixels, e.g. 20 px at density 2.0.
		int padding = (int) (10 * density);

		FrameLayout root = new FrameLayout(getActivity());
		View mask = new View(getActivity());
		// Alpha 136 of 255 makes the black mask about 53 % opaque.
		mask.setBackgroundColor(Color.argb(136, 0, 0, 0));
		mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read from the arguments at click time, so the setting survives recreation.
				if (getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
					dismiss();
				}
			}
		});
		root.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout panel = new LinearLayout(getActivity());
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundResource(R.drawable.as_bg_ios6);
		panel.setPadding(padding, padding, padding, padding);
		// Clickable so taps on the panel's padding are consumed and do not reach the mask behind
		// it.
		panel.setClickable(true);
		String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				final int index = i;
				Button button = createButton(titles[i], R.drawable.as_other_bt_bg, Color.BLACK, density);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cleared before dismiss, so onDismiss, which fires later from
						// onDestroyView, reports false.
						isCancel = false;
						if (listener != null) {
							listener.onOtherButtonClick(ActionSheet.this, index);
						}
						dismiss();
					}
				});
				// The first option sits flush; each later one gets a 5 dp gap.
				panel.addView(button, buttonParams(i == 0 ? 0 : (int) (5 * density), density));
			}
		}
		Button cancel = createButton(args.getString(ARG_CANCEL_BUTTON_TITLE), R.drawable.as_cancel_bt_bg,
				Color.WHITE, density);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The cancel button gets the 10 dp gap only when option buttons sit above it.
		panel.addView(cancel, buttonParams(titles == null || titles.length == 0 ? 0 : padding, density));
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		AlphaAnimation fade = new AlphaAnimation(0, 1);
		fade.setDuration(200);
		mask.startAnimation(fade);
		TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		slide.setDuration(200);
		panel.startAnimation(slide);

		// 盖在界面内容之上
		sheetView = root;
		// The overlay covers the whole content area; the fragment itself returns the default view
		// from super.
		parentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
		parentView.addView(sheetView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Removing the overlay here means a back press or a stack pop takes it off screen before
		// the listener is told.
		if (parentView != null) {
			parentView.removeView(sheetView);
		}
		super.onDestroyView();
		if (listener != null) {
			listener.onDismiss(this, isCancel);
		}
	}

	private Button createButton(String title, int background, int textColor, float density) {
		Button button = new Button(getActivity());
		button.setText(title);
		button.setTextColor(textColor);
		button.setTextSize(16);
		button.setBackgroundResource(background);
		button.setAllCaps(false);
		button.setMinHeight((int) (44 * density));
		return button;
	}

	private LinearLayout.LayoutParams buttonParams(int marginTop, float density) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (44 * density));
		params.topMargin = marginTop;
		return params;
	}

	private void dismiss() {
		// A null manager means the fragment is no longer attached.
		if (dismissed || getFragmentManager() == null) {
			return;
		}
		dismissed = true;
		// Popping inclusively removes the sheet's own transaction and anything committed after it.
		if (backStackId >= 0) {
			getFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			// commitAllowingStateLoss lets dismissal go ahead even after state has been saved.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	/**
	 * 链式设置标题、按钮与回调，show()弹出
	 */
	public static class Builder {
		private FragmentManager fragmentManager;
		private String cancelButtonTitle;
		private String[] otherButtonTitles;
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		private Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			otherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_BUTTON_TITLE, cancelButtonTitle);
			args.putStringArray(ARG_OTHER_BUTTON_TITLES, otherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelableOnTouchOutside);
			ActionSheet actionSheet = new ActionSheet();
			actionSheet.setArguments(args);
			// The listener is kept on the instance, not in the arguments.
			actionSheet.listener = listener;
			// addToBackStack makes commit return an entry id; the commit itself runs later, so
			// onCreateView follows after show returns.
			actionSheet.backStackId = fragmentManager.beginTransaction().add(actionSheet, "actionSheet")
					.addToBackStack(null).commit();
			return actionSheet;
		}
	}
}
