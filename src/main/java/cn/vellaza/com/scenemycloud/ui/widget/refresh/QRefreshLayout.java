package cn.vellaza.com.scenemycloud.ui.widget.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

// Pull-to-refresh container around one list (ListView/GridView/ScrollView): pull down at the top
// to refresh, scroll to the end to load more.
public class QRefreshLayout extends FrameLayout implements AbsListView.OnScrollListener {
    private RefreshHandler handler;
    private View target;
    private TextView header, footer;
    private boolean loadMoreEnable, refreshing, loading, dragging;
    private int scrollState = SCROLL_STATE_IDLE, endTotal;
    private float downY;
    private final int touchSlop, pullDistance;

    public QRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        target = getChildAt(0);
        if (target instanceof AbsListView) {
            ((AbsListView) target).setOnScrollListener(this);
        } else if (target instanceof ScrollView) {
            target.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (target.getScrollY() > 0 && !target.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
        header = addLabel(Gravity.TOP);
        footer = addLabel(Gravity.BOTTOM);
    }

    private TextView addLabel(int gravity) {
        TextView label = new TextView(getContext());
        int pad = pullDistance / 4;
        label.setPadding(pad, pad, pad, pad);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.GRAY);
        label.setBackgroundColor(0xfff5f5f5);
        label.setVisibility(GONE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return label;
    }

    public void setRefreshHandler(RefreshHandler handler) {
        this.handler = handler;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void refreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    public void LoadMoreComplete() {
        loading = false;
        footer.setVisibility(GONE);
    }

    private void refresh() {
        refreshing = true;
        header.setText("正在刷新...");
        header.setVisibility(VISIBLE);
        if (handler != null) {
            handler.onRefresh(this);
        }
    }

    private void loadMore() {
        if (!loadMoreEnable || loading || refreshing || handler == null) {
            return;
        }
        loading = true;
        footer.setText("正在加载...");
        footer.setVisibility(VISIBLE);
        handler.onLoadMore(this);
    }

    private boolean canPull() {
        return target != null && !refreshing && handler != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = canPull() && ev.getY() - downY > touchSlop;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float pulled = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (canPull() && pulled > 0) {
                    target.setTranslationY(pulled);
                    header.setText(pulled > pullDistance ? "松开刷新" : "下拉刷新");
                    header.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (target != null) {
                    target.setTranslationY(0);
                }
                dragging = false;
                if (canPull() && pulled > pullDistance && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refresh();
                } else if (!refreshing) {
                    header.setVisibility(GONE);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // At the end of a list taller than the view: once per user scroll or per new list size.
        if (total > 0 && first + visible >= total && (first > 0 || view.canScrollVertically(-1))
                && (scrollState != SCROLL_STATE_IDLE || total != endTotal)) {
            endTotal = total;
            loadMore();
        }
    }
}
