// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): a ListView whose rows show a menu after a left swipe.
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
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private MenuAdapter menuAdapter;
    private int openPosition = -1;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private int touchSlop;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        openPosition = -1;
        super.setAdapter(menuAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // A new touch neither closes an open menu nor reacts to a rightward drag, whereas the
            // library closes the open menu when another row is touched or the row is swiped back.
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    return true;
                }
                float dx = downX - ev.getX();
                float dy = Math.abs(ev.getY() - downY);
                // Only a leftward drag past the touch slop opens a menu, and the menu appears at
                // once beside the row; the library instead moves the row with the finger and
                // animates the menu open.
                if (dx > touchSlop && dx > dy && downPosition != INVALID_POSITION) {
                    int position = downPosition - getHeaderViewsCount();
                    if (menuAdapter != null && position >= 0 && position < menuAdapter.getCount()
                            && position != openPosition) {
                        openMenu(position);
                    }
                    // the rest of the gesture is the swipe's: the list only sees it cancelled
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void openMenu(int position) {
        closeMenu();
        openPosition = position;
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (row != null && row.getTag() instanceof RowHolder) {
            ((RowHolder) row.getTag()).menuLayout.setVisibility(View.VISIBLE);
        }
    }

    private void closeMenu() {
        openPosition = -1;
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag();
            if (tag instanceof RowHolder) {
                ((RowHolder) tag).menuLayout.setVisibility(View.GONE);
            }
        }
    }

    private static class RowHolder {
        LinearLayout row;
        LinearLayout menuLayout;
        SwipeMenu menu;
        int position;
    }

    // Puts each row of the caller's adapter next to its menu
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView != null && convertView.getTag() instanceof RowHolder) {
                holder = (RowHolder) convertView.getTag();
                View oldContent = holder.row.getChildAt(0);
                View content = adapter.getView(position, oldContent, parent);
                if (content != oldContent) {
                    holder.row.removeViewAt(0);
                    holder.row.addView(content, 0, contentParams(content));
                }
            } else {
                holder = new RowHolder();
                holder.row = new LinearLayout(getContext());
                holder.row.setOrientation(LinearLayout.HORIZONTAL);
                View content = adapter.getView(position, null, parent);
                holder.row.addView(content, contentParams(content));
                holder.menuLayout = new LinearLayout(getContext());
                holder.menuLayout.setOrientation(LinearLayout.HORIZONTAL);
                holder.row.addView(holder.menuLayout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                holder.row.setTag(holder);
            }
            if (holder.menu == null && menuCreator != null) {
                buildMenu(holder);
            }
            holder.position = position;
            holder.menuLayout.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
            return holder.row;
        }

        private LinearLayout.LayoutParams contentParams(View content) {
            ViewGroup.LayoutParams params = content.getLayoutParams();
            int height = params == null ? LinearLayout.LayoutParams.WRAP_CONTENT : params.height;
            return new LinearLayout.LayoutParams(0, height, 1f);
        }

        private void buildMenu(final RowHolder holder) {
            holder.menu = new SwipeMenu();
            menuCreator.create(holder.menu);
            List<SwipeMenuItem> items = holder.menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView tvItem = new TextView(getContext());
                tvItem.setBackground(item.background);
                tvItem.setText(item.title);
                tvItem.setTextSize(item.titleSize);
                tvItem.setTextColor(item.titleColor);
                tvItem.setGravity(Gravity.CENTER);
                final int index = i;
                tvItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener's return value is ignored and the menu always closes after
                        // a click, whereas the library closes it only when the listener returns
                        // false.
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(holder.position, holder.menu, index);
                        }
                        closeMenu();
                    }
                });
                holder.menuLayout.addView(tvItem, new LinearLayout.LayoutParams(
                        item.width, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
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
