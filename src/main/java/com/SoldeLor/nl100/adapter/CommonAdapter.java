/*
 * Turns a data list into rows. getView asks ViewHolder.get for a holder, which inflates layoutId
 * on first use or reuses the holder stored in a recycled row's tag, and then the subclass's
 * convert fills it. ViewHolder caches each looked-up child view by id, so convert can call getView
 * repeatedly without repeating findViewById. The adapter holds the list it is given rather than a
 * copy, so clear and addAll change the caller's list too.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over a list of T: each row is the layout layoutId, filled by convert through the
 * row's ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context ctx;
    protected List<T> datas;
    protected int layoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.ctx = context;
        this.layoutId = layoutId;
        // A null list becomes an empty one, so getCount and the methods that change the list never
        // see null.
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(ctx, convertView, parent, layoutId, position);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public Context getContext() {
        return ctx;
    }

    public List<T> getData() {
        return datas;
    }

    public void setData(List<T> data) {
        // Replaces the held reference rather than copying items; null again becomes an empty list.
        this.datas = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        datas.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one list row, found once by id.
     */
    public static class ViewHolder {

        private final SparseArray<View> mViews = new SparseArray<>();
        private final View mConvertView;
        private int mPosition;

        private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
            mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            // The tag is how get finds this holder again when the row view is recycled.
            mConvertView.setTag(this);
            mPosition = position;
        }

        public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
            if (convertView == null) {
                return new ViewHolder(context, parent, layoutId, position);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // A recycled row keeps its holder and its cached views; only the position is updated
            // to the new item.
            holder.mPosition = position;
            return holder;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (V) view;
        }

        public View getConvertView() {
            return mConvertView;
        }

        public int getPosition() {
            return mPosition;
        }
    }
}
