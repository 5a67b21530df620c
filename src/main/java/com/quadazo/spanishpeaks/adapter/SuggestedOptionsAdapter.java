/*
 * Feeds suggestion strings to a list widget through BaseAdapter, showing each one with its first
 * letter upper-cased. setOptions merges new strings into the held list instead of replacing it and
 * skips strings already present. getView reuses row views through a Holder stored as the view tag.
 * The list starts empty, so the adapter reports zero rows until setOptions adds some.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadazo.spanishpeaks.R;

import java.util.ArrayList;

public class SuggestedOptionsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> stringArrayList;
    private LayoutInflater inflater;

    public SuggestedOptionsAdapter(Context context) {
        this.context = context;
        stringArrayList = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Options build up across calls. Passing ["yes","no"] and then ["no","maybe"] leaves
     * ["yes","no","maybe"]. Matching is exact and case-sensitive, and each string keeps the place
     * where it first appeared.
     */
    public void setOptions(ArrayList<String> stringArrayList) {
        for (String name : stringArrayList) {
            if (!this.stringArrayList.contains(name)) {
                this.stringArrayList.add(name);
            }
        }
        this.stringArrayList.trimToSize();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stringArrayList.size();
    }

    @Override
    public String getItem(int position) {
        return stringArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the string when the
        // list grows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestedOptionsAdapter.Holder holder;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // TextView is cached in a Holder tag; later calls read that Holder back and skip
        // findViewById.
        if (convertView == null) {
            holder = new SuggestedOptionsAdapter.Holder();
            convertView = inflater.inflate(R.layout.row_suggested_option, parent, false);
            holder.textView = convertView.findViewById(R.id.row_suggested_tv);

            convertView.setTag(holder);
        } else {
            holder = (SuggestedOptionsAdapter.Holder) convertView.getTag();
        }

        String str = getItem(position);
        // "apple" is shown as "Apple". Each option must be non-empty, because substring(0, 1)
        // throws on an empty string.
        String stringCap = str.substring(0, 1).toUpperCase() + str.substring(1);
        holder.textView.setText(stringCap);

        return convertView;
    }

    private class Holder {
        private TextView textView;
    }
}
