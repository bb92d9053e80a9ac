// Stand-in for the sticky-header grid library's grid view (not served by any registry): a GridView
// that shows a header row before each group of items sharing a header id. A header takes the first
// cell of its row and invisible copies fill the rest, and the last row of a group is filled the
// same way, so every group starts on a new row. Item clicks report the item's position.
package com.onecode.stickyheadergrid.tonicartos;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.onecode.stickyheadergrid.adapter.StickyGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyGridHeadersGridView extends GridView {

    private HeaderCells cells;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(StickyGridAdapter<?, ?, ?> adapter) {
        cells = new HeaderCells(adapter);
        super.setAdapter(cells);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (cells.isEnabled(position)) {
                    listener.onItemClick(parent, view, cells.item.get(position), id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With AUTO_FIT the column count is known only after measuring.
        if (cells != null && getNumColumns() > 0 && getNumColumns() != cells.columns) {
            cells.columns = getNumColumns();
            cells.build();
            cells.notifyDataSetChanged();
        }
    }

    /** The grid's cells: headers, items and the invisible fillers, in grid order. */
    private static class HeaderCells extends BaseAdapter {
        private static final int ITEM = 0, HEADER = 1;

        private final StickyGridAdapter<?, ?, ?> adapter;
        private int columns = 1;
        // for each cell: its kind, the item it shows, and whether it is an invisible filler
        private final List<Integer> kind = new ArrayList<Integer>();
        private final List<Integer> item = new ArrayList<Integer>();
        private final List<Boolean> filler = new ArrayList<Boolean>();

        HeaderCells(StickyGridAdapter<?, ?, ?> adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    build();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    build();
                    notifyDataSetInvalidated();
                }
            });
            build();
        }

        void build() {
            kind.clear();
            item.clear();
            filler.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    fillRow(ITEM, i - 1);
                    add(HEADER, i, false);
                    fillRow(HEADER, i);
                }
                add(ITEM, i, false);
            }
        }

        private void fillRow(int cellKind, int position) {
            while (kind.size() % columns != 0) add(cellKind, position, true);
        }

        private void add(int cellKind, int position, boolean isFiller) {
            kind.add(cellKind);
            item.add(position);
            filler.add(isFiller);
        }

        @Override
        public int getCount() {
            return kind.size();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(item.get(position));
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(item.get(position));
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return kind.get(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return kind.get(position) == ITEM && !filler.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = kind.get(position) == HEADER
                    ? adapter.getHeaderView(item.get(position), convertView, parent)
                    : adapter.getView(item.get(position), convertView, parent);
            view.setVisibility(filler.get(position) ? View.INVISIBLE : View.VISIBLE);
            return view;
        }
    }
}
