package com.zenvoria.bjdkj.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbenex.tp.R;

/**
 * A ListView with its own pull-to-refresh header (list position 0) and load-more footer (last
 * position). Pulling the header down far enough and letting go calls OnRefreshListener.onRefresh();
 * coming to rest at the end of the list calls OnLoadListener.onLoad(). The caller ends the gestures
 * with onRefreshComplete()/onLoadComplete() and reports the size of the page it got with
 * setResultSize(): a page shorter than PAGE_SIZE means there is nothing more to load.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	/** Rows the server sends in a full page. */
	private static final int PAGE_SIZE = 10;
	/** The header follows the finger at half its speed. */
	private static final int RATIO = 2;

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	private View header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;

	private TextView footerText;
	private ProgressBar footerProgress;

	private int state = DONE;
	private boolean recording;
	private int startY;

	private boolean loading;
	private boolean loadFull;

	public AutoListView(Context context) {
		super(context);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.weight_autolist_header, this, false);
		headerText = header.findViewById(R.id.weight_header_text);
		headerProgress = header.findViewById(R.id.weight_header_progress);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderTop(-headerHeight);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.weight_autolist_footer, this, false);
		footerText = footer.findViewById(R.id.weight_footer_text);
		footerProgress = footer.findViewById(R.id.weight_footer_progress);
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** Ends a refresh: the header hides again. */
	public void onRefreshComplete() {
		state = DONE;
		showHeaderState();
	}

	/** Ends a load-more. */
	public void onLoadComplete() {
		loading = false;
	}

	/**
	 * The number of rows the last request returned (0 on error or an empty page). A page shorter
	 * than PAGE_SIZE means the end was reached: the footer says so and no more onLoad calls are made
	 * until a full page comes back (e.g. after a refresh).
	 */
	public void setResultSize(int resultSize) {
		loadFull = resultSize < PAGE_SIZE;
		footerProgress.setVisibility(View.GONE);
		if (resultSize == 0 && getAdapterCount() == 0) {
			footerText.setText("暂无数据");
		} else if (loadFull) {
			footerText.setText("没有更多数据了");
		} else {
			footerText.setText("加载更多");
		}
	}

	/** Data rows in the adapter now (the caller may not have notified the list yet). */
	private int getAdapterCount() {
		if (getAdapter() == null) {
			return 0;
		}
		return getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void load() {
		if (loading || loadFull || state == REFRESHING || onLoadListener == null) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("正在加载...");
		onLoadListener.onLoad();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				recording = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			pull((int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE) {
				state = REFRESHING;
				showHeaderState();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = DONE;
				showHeaderState();
			}
			recording = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void pull(int y) {
		if (state == REFRESHING || loading) {
			return;
		}
		if (!recording) {
			if (getFirstVisiblePosition() != 0) {
				return;
			}
			recording = true;
			startY = y;
		}
		int space = (y - startY) / RATIO;
		if (space <= 0) {
			if (state != DONE) {
				state = DONE;
				showHeaderState();
			}
			return;
		}
		state = space >= headerHeight ? RELEASE : PULL;
		headerText.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
		setHeaderTop(space - headerHeight);
	}

	private void showHeaderState() {
		switch (state) {
		case REFRESHING:
			setHeaderTop(0);
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText("正在刷新...");
			break;
		default:
			setHeaderTop(-headerHeight);
			headerProgress.setVisibility(View.GONE);
			headerText.setText("下拉刷新");
			break;
		}
	}

	private void setHeaderTop(int top) {
		header.setPadding(0, top, 0, 0);
	}
}
