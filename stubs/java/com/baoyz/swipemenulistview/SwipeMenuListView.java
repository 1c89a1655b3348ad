// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), written from this app's callers; not the library's code.
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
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

/**
 * ListView whose rows can be swiped left to show a menu, built for each row by the
 * {@link SwipeMenuCreator}. A row swiped past half of its menu width stays open, otherwise it
 * springs back; swiping an open row right closes it. A tap on a menu item calls the
 * {@link OnMenuItemClickListener}; when that returns false the menu closes. While a menu is open,
 * a touch anywhere else only closes it.
 * <p>
 * The adapter given to {@link #setAdapter(ListAdapter)} is wrapped: each row the list holds is a
 * frame with the adapter's view and the menu to its right.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Called on a tap on a menu item: position of the row in the adapter, the row's menu and the
     * index of the item in it. Returns true to keep the menu open.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_X = 1;
    private static final int TOUCH_Y = 2;
    /** The gesture only closed an open menu; the rest of it is ignored. */
    private static final int TOUCH_BLOCKED = 3;
    private static final long ANIMATION_DURATION = 200;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private int mTouchState = TOUCH_NONE;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private MenuLayout mTouchView;
    private MenuLayout mOpenView;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_NONE;
                mTouchView = rowAt(ev.getX(), ev.getY());
                if (mOpenView != null && mOpenView.isOpen()) {
                    boolean onOpenMenu = mTouchView == mOpenView
                            && mOpenView.isOnMenu(ev.getX() - mOpenView.getLeft());
                    if (!onOpenMenu) {
                        mOpenView.close(true);
                        mOpenView = null;
                        mTouchState = TOUCH_BLOCKED;
                        return true;
                    }
                }
                mStartOffset = 0;
                if (mTouchView != null) {
                    mTouchView.stopAnimation();
                    mStartOffset = mTouchView.getOffset();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mTouchState == TOUCH_BLOCKED) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchState = TOUCH_NONE;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_NONE && startSwipe(ev)) {
            // The list had the gesture until now: cancel its pressed row and pending click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mTouchState == TOUCH_X) {
            if (action == MotionEvent.ACTION_MOVE) {
                mTouchView.setOffset(mStartOffset + ev.getX() - mDownX);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (action == MotionEvent.ACTION_UP && mTouchView.getOffset() < -mTouchView.getMenuWidth() / 2f) {
                    mTouchView.open();
                    mOpenView = mTouchView;
                } else {
                    mTouchView.close(true);
                    if (mOpenView == mTouchView) {
                        mOpenView = null;
                    }
                }
                mTouchState = TOUCH_NONE;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Decides, on the first move past the touch slop, whether the gesture swipes a row (mostly
     * sideways, on a row with a menu) or scrolls the list. Returns true while a row is swiped.
     */
    private boolean startSwipe(MotionEvent ev) {
        if (mTouchState == TOUCH_NONE) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            if (dy > mTouchSlop) {
                mTouchState = TOUCH_Y;
            } else if (dx > mTouchSlop && mTouchView != null && mTouchView.getMenuWidth() > 0) {
                mTouchState = TOUCH_X;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return mTouchState == TOUCH_X;
    }

    private MenuLayout rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuLayout ? (MenuLayout) child : null;
    }

    /**
     * Wraps the app's adapter: each row becomes a MenuLayout around the app's row view.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout layout;
            if (convertView instanceof MenuLayout) {
                layout = (MenuLayout) convertView;
                layout.close(false);
                View content = mAdapter.getView(position, layout.getContentView(), parent);
                layout.setContentView(content);
            } else {
                View content = mAdapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu(getContext());
                menu.setViewType(mAdapter.getItemViewType(position));
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new MenuLayout(getContext(), content, menu);
            }
            layout.mPosition = position;
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * One row: the app's view filling the width, and the menu laid out just right of it. Both are
     * moved left together by the swipe offset (0 closed, minus the menu width open).
     */
    private class MenuLayout extends ViewGroup {

        private View mContentView;
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        private int mMenuWidth;
        private float mOffset;
        private boolean mOpen;
        private ValueAnimator mAnimator;
        int mPosition;

        MenuLayout(Context context, View contentView, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                mMenuView.addView(createItemView(items.get(i), i));
                mMenuWidth += items.get(i).getWidth();
            }
            mContentView = contentView;
            addView(contentView);
            addView(mMenuView);
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            TextView view = new TextView(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            view.setGravity(Gravity.CENTER);
            view.setBackground(item.getBackground());
            if (item.getTitle() != null) {
                view.setText(item.getTitle());
            }
            if (item.getTitleSize() > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            view.setTextColor(item.getTitleColor());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keepOpen = false;
                    if (mOnMenuItemClickListener != null) {
                        keepOpen = mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                    }
                    if (!keepOpen) {
                        close(true);
                    }
                }
            });
            return view;
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            if (contentView != mContentView) {
                removeView(mContentView);
                mContentView = contentView;
                addView(contentView, 0);
            }
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        float getOffset() {
            return mOffset;
        }

        boolean isOpen() {
            return mOpen;
        }

        /**
         * Whether x (in this row) lies on the shown part of the menu.
         */
        boolean isOnMenu(float x) {
            return x >= getWidth() + mOffset;
        }

        void setOffset(float offset) {
            mOffset = Math.max(-mMenuWidth, Math.min(0, offset));
            mContentView.setTranslationX(mOffset);
            mMenuView.setTranslationX(mOffset);
        }

        void open() {
            mOpen = true;
            animateTo(-mMenuWidth);
        }

        void close(boolean animate) {
            mOpen = false;
            if (animate) {
                animateTo(0);
            } else {
                stopAnimation();
                setOffset(0);
            }
        }

        /**
         * Stops an opening or closing movement where it is, so a new swipe starts from there.
         */
        void stopAnimation() {
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
        }

        private void animateTo(float target) {
            stopAnimation();
            mAnimator = ValueAnimator.ofFloat(mOffset, target);
            mAnimator.setDuration(ANIMATION_DURATION);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Float) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = mContentView.getLayoutParams();
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                    lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
            mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            int height = mContentView.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            mContentView.layout(0, 0, width, height);
            mMenuView.layout(width, 0, width + mMenuWidth, height);
        }
    }
}
