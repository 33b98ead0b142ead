// Stand-in for the SwipeMenuListView library (1.0-era API): a ListView whose rows, swiped left, show the creator's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;
    private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private float downX, downY;
    private int startX;
    private boolean swiping;
    private Row touchRow, openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Snaps straight to the open offset, as close does back to zero; the library scrolls there
     * with an animation.
     */
    private void open(Row row) {
        row.scrollTo(row.menuWidth, 0);
        openRow = row;
    }

    private void close(Row row) {
        row.scrollTo(0, 0);
        if (openRow == row) openRow = null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new Wrapper(adapter));
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        int p = pointToPosition((int) downX, (int) downY);
        View v = p == INVALID_POSITION ? null : getChildAt(p - getFirstVisiblePosition());
        touchRow = v instanceof Row && ((Row) v).menuWidth > 0 ? (Row) v : null;
        if (openRow != null && openRow != touchRow) close(openRow);
        startX = touchRow == null ? 0 : touchRow.getScrollX();
    }

    private boolean drag(MotionEvent ev) {
        float dx = downX - ev.getX();
        if (!swiping && touchRow != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            swiping = true;
        }
        if (swiping) touchRow.scrollTo((int) Math.max(0, Math.min(touchRow.menuWidth, startX + dx)), 0);
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) down(ev);
        else if (action == MotionEvent.ACTION_MOVE && drag(ev)) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean wasSwiping = swiping;
            if (action != MotionEvent.ACTION_CANCEL && drag(ev) && !wasSwiping) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (swiping) {
                if (action != MotionEvent.ACTION_MOVE) {
                    if (touchRow.getScrollX() > touchRow.menuWidth / 2) open(touchRow);
                    else close(touchRow);
                    swiping = false;
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private class Row extends ViewGroup {
        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        int position = -1, menuWidth;

        Row(Context context) {
            super(context);
        }

        void setContent(View view) {
            if (view == content) return;
            if (content != null) removeView(content);
            LayoutParams lp = view.getLayoutParams();
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            content = view;
        }

        void buildMenu() {
            menu = new SwipeMenu();
            creator.create(menu);
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView tv = new TextView(getContext());
                tv.setText(item.title);
                if (item.titleSize > 0) tv.setTextSize(item.titleSize);
                tv.setTextColor(item.titleColor);
                tv.setBackground(item.background);
                tv.setGravity(Gravity.CENTER);
                final int index = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close(Row.this);
                        if (listener != null) listener.onMenuItemClick(position, menu, index);
                    }
                });
                menuView.addView(tv, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            measureChild(content, widthSpec, heightSpec);
            int h = content.getMeasuredHeight();
            if (menuView != null) {
                menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthSpec), h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            content.layout(0, 0, w, b - t);
            if (menuView != null) menuView.layout(w, 0, w + menuWidth, b - t);
        }
    }

    private class Wrapper implements ListAdapter {
        private final ListAdapter adapter;

        Wrapper(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            row.setContent(adapter.getView(position, row.content, parent));
            if (row.menu == null && creator != null) row.buildMenu();
            // Only a row moved to another position is closed here, while the library closes every
            // recycled row it rebinds.
            if (row.position != position) close(row);
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
