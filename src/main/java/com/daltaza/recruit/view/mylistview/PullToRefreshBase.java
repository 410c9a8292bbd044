/*
 * Vertical layout that holds one subclass-made view and reads the touch stream in
 * dispatchTouchEvent to detect pull gestures. On down, it notes the start Y and which enabled
 * directions the child allows. On move, it compares the travel with a 40dp threshold and shows
 * hints in headerView. On up, a pending pull sets refreshType, marks refreshing and calls the
 * listener. While refreshing, gestures are ignored until onRefreshComplete. headerView is inflated
 * here but placed by the subclass.
 */
package com.daltaza.recruit.view.mylistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltaza.recruit.R;

/**
 * 下拉刷新/上拉加载的基类：从触摸事件识别顶部下拉(1)和底部上拉(2)，刷新时显示头部
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Bit flags that the mode attribute can combine. Both together give 3, which is also the
	 * default.
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;

	public interface OnRefreshListener {
		void onRefresh();
	}

	protected T refreshableView;
	protected View headerView;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private TextView headerText;
	private OnRefreshListener onRefreshListener;
	private int mode;
	/**
	 * 1 for a pull down and 2 for a pull up, as in the last accepted pull. It is 0 before any
	 * pull.
	 */
	private int refreshType;
	/**
	 * 0 means no pull passed the threshold, 1 means past it downward and 2 means past it upward.
	 */
	private int pullState;
	private boolean refreshing;
	private boolean readyDown, readyUp;
	private float startY;
	private float distance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mode = a.getInt(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN_TO_REFRESH | MODE_PULL_UP_TO_REFRESH);
		a.recycle();
		// The threshold is 40dp in pixels. For example, a density of 2 gives 80px.
		distance = 40 * context.getResources().getDisplayMetrics().density;
		// The header must exist before createRefreshableView runs, because the subclass attaches
		// it to the view it creates.
		headerView = View.inflate(context, R.layout.pull_to_refresh_header, null);
		headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		// This is called from the constructor, so a subclass's own fields are not yet set.
		// Subclasses may only use the arguments and headerView here.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The header starts with its image, progress and text all hidden.
		showHeader(0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * 1：顶部下拉刷新，2：底部上拉加载
	 */
	public int getRefreshType() {
		return refreshType;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		// The owner must call this when loading ends. Until then, refreshing stays true and no new
		// pull is recognised.
		refreshing = false;
		showHeader(0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While refreshing, touches are not tracked, but they are still forwarded below.
		if (!refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				// Readiness is sampled only at the down event. Scrolling during the gesture does
				// not change which directions count.
				readyDown = (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown();
				readyUp = (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp();
				pullState = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// Example with an 80px threshold: moving from y=300 to 400 gives dy=100, which is
				// state 1 if down is ready. Moving from 300 to 250 gives dy=-50, which is state 0.
				float dy = ev.getY() - startY;
				int state = 0;
				// Moving back inside the threshold returns the state to 0, so releasing there
				// starts nothing.
				if (readyDown && dy > distance) {
					state = 1;
				} else if (readyUp && dy < -distance) {
					state = 2;
				}
				// The header is only updated when the state changes, not on every move.
				if (state != pullState) {
					pullState = state;
					showHeader(state);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (pullState != 0) {
					// The state is copied before the reset below, so getRefreshType reports the
					// direction of the pull that started this refresh.
					refreshType = pullState;
					refreshing = true;
					showHeader(3);
					if (onRefreshListener != null) {
						// The listener runs synchronously on the UI thread, inside this dispatch.
						onRefreshListener.onRefresh();
					}
				}
				pullState = 0;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture drops any pending pull and hides the hint without
				// refreshing.
				pullState = 0;
				showHeader(0);
				break;
			}
		}
		// Every event still reaches the child, so the list keeps scrolling and clicking during a
		// pull.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 0：隐藏，1：松开刷新，2：松开加载，3：正在刷新
	 */
	private void showHeader(int state) {
		// The arrow shows only for the two release hints, and the progress bar only while
		// refreshing.
		headerImage.setVisibility(state == 1 || state == 2 ? View.VISIBLE : View.GONE);
		headerProgress.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
		headerText.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
		if (state == 1) {
			headerImage.setImageResource(R.drawable.pulltorefresh_down_arrow);
			headerText.setText("松开刷新...");
		} else if (state == 2) {
			headerImage.setImageResource(R.drawable.pulltorefresh_up_arrow);
			headerText.setText("松开加载更多...");
		} else if (state == 3) {
			// State 0 keeps the old text but hides it, and state 3 shows no arrow.
			headerText.setText("正在加载...");
		}
	}
}
