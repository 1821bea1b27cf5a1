/*
 * Shows an OptionWrapper's options as a grid with one column per option, so they sit in one row,
 * and colors each cell by whether the wrapper holds it as selected. A tap goes to the wrapper's
 * select, then the adapter redraws every cell, and the listener is called last, so it already sees
 * the new selection. setOptionWrapper must come before the first tap, because onItemClick uses the
 * wrapper without a check.
 */
package com.pelrelio.widget.checkBox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.widget.checkBox.option.OptionWrapper;

/**
 * The options of an OptionWrapper in one row; a tap selects one and tells the listener.
 */
public class CheckGroup extends GridView implements AdapterView.OnItemClickListener {
    private OptionWrapper optionWrapper;
    private OnOptionChangeListener listener;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // There are zero cells until a wrapper is set, so the grid can be laid out before
            // setOptionWrapper.
            return optionWrapper == null ? 0 : optionWrapper.getOptions().size();
        }

        @Override
        public Object getItem(int position) {
            return optionWrapper.getOptions().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView != null ? (TextView) convertView : new TextView(getContext());
            // This is 8 dp of padding: at density 2 it is 16 px.
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            text.setGravity(Gravity.CENTER);
            text.setText(optionWrapper.getOptions().get(position));
            // Colors come from the wrapper's state on every bind, so a recycled cell never keeps
            // the colors of an old selection.
            boolean selected = optionWrapper.isSelected(position);
            text.setBackgroundColor(getResources().getColor(selected ? R.color.check_group_selected : R.color.check_group_normal));
            text.setTextColor(getResources().getColor(selected ? R.color.check_group_selected_text : R.color.check_group_normal_text));
            return text;
        }
    };

    public CheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void setOptionWrapper(OptionWrapper optionWrapper) {
        this.optionWrapper = optionWrapper;
        // One column per option, and at least one, so an empty option list still gives a valid
        // column count.
        setNumColumns(Math.max(1, optionWrapper.getOptions().size()));
        adapter.notifyDataSetChanged();
    }

    public void setOnChangeListener(OnOptionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        optionWrapper.select(position);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onOptionChanged(parent, view, position);
        }
    }

    public interface OnOptionChangeListener {
        void onOptionChanged(AdapterView<?> parent, View view, int position);
    }
}
