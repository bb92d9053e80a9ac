// Stand-in for the sticky-header grid library's adapter base (not served by any registry): a list
// of items with a header id per item; subclasses give the layouts, holders and binding.
// StickyGridHeadersGridView adds the header cells.
package com.onecode.stickyheadergrid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.onecode.stickyheadergrid.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class StickyGridAdapter<T, VH extends BaseViewHolder, HVH extends BaseViewHolder> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<T> items = new ArrayList<T>();

    public StickyGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected abstract int layout();

    protected abstract int headerLayout();

    protected abstract VH viewHolder(View view);

    protected abstract HVH headerViewHolder(View view);

    protected abstract void populate(T item, VH holder);

    protected abstract void populateHeader(T item, HVH holder);

    /** Items next to each other with the same id share one header. */
    public abstract long getHeaderId(int position);

    public void appendBottomAll(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layout(), parent, false);
            viewHolder(convertView);
        }
        populate(getItem(position), (VH) convertView.getTag());
        return convertView;
    }

    /** The header view of the group that the item at position belongs to. */
    @SuppressWarnings("unchecked")
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(headerLayout(), parent, false);
            headerViewHolder(convertView);
        }
        populateHeader(getItem(position), (HVH) convertView.getTag());
        return convertView;
    }
}
