/*
 * Stand-in for cn.w.song's PressNavigationBar widget (not served by any registry): a horizontal bar
 * of equal-width segments built by addChild() from maps with the keys text, textSize (sp), textColor
 * (a colour resource id), image and imageSelected (drawable resource ids). Touching a segment shows
 * it selected and passes every touch event to the PressNavigationBarListener.
 */
package cn.w.song.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class PressNavigationBar extends LinearLayout {

	private List<Map<String, Object>> children;
	private PressNavigationBarListener listener;

	public PressNavigationBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public PressNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public PressNavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
	}

	public void addChild(List<Map<String, Object>> list) {
		children = list;
		removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setText((String) map.get("text"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Number) map.get("textSize")).floatValue());
			tv.setTextColor(getResources().getColor((Integer) map.get("textColor")));
			tv.setBackgroundResource((Integer) map.get("image"));
			final int position = i;
			tv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						select(position);
					}
					if (listener != null) {
						listener.onNavigationBarClick(position, v, event);
					}
					return true;
				}
			});
			addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundResource((Integer) children.get(i).get(i == position ? "imageSelected" : "image"));
		}
	}

	public void setPressNavigationBarListener(PressNavigationBarListener listener) {
		this.listener = listener;
	}

	public interface PressNavigationBarListener {
		void onNavigationBarClick(int position, View v, MotionEvent event);
	}
}
