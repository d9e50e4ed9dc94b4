/*
 * Feeds a ListView with one white text row per TabMenu and reuses recycled rows. Each item is the
 * TabMenu itself, so a click handler can cast it back.
 */
package com.selvavio.fifaekeyboard.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvavio.fifaekeyboard.model.dto.TabMenu;

import java.util.ArrayList;

/**
 * Rows of the "more" list: one per tab, showing its name; each item is the TabMenu itself.
 */
public class MoreTabsAdapter extends BaseAdapter {

    private final ArrayList<TabMenu> tabs;
    private final LayoutInflater inflater;

    public MoreTabsAdapter(Context context, ArrayList<TabMenu> tabs, LayoutInflater inflater){
        this.tabs = tabs;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds text1, so only its text and colour are set again.
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView name = row.findViewById(android.R.id.text1);
        name.setText(tabs.get(position).getTabMenuName());
        name.setTextColor(Color.WHITE);
        return row;
    }
}
