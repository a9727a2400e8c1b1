/*
 * Shows a list of string maps as numbered rows, one row per map, using a cached holder of each
 * row's text views. The adapter keeps the caller's list, so later calls to getCount and getView
 * see any changes made to it. A start offset is added to each row number, so a later page can
 * continue the numbering. In each map, the keys "0", "1", "inf", "option1" and "option2" choose
 * which text view gets each value, and any other key is ignored.
 */
package com.example.jxc.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jxc.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZLAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;

    /**
     * Offset added to each row's one-based position to form its shown number; with 20 the first
     * row shows 21.
     */
    private int mFrom;

    private List<Map<String, String>> mListData;

    /**
     * The list is kept by reference and may be null, which getCount treats as zero rows.
     */
    public ZLAdapter(Context context, List<Map<String, String>> mListData, int mForm) {
        mLayoutInflater = LayoutInflater.from(context);
        this.mListData = mListData;
        this.mFrom = mForm;
    }

    @Override
    public int getCount() {
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new view is inflated and given a holder as its tag; a recycled view reuses that
        // tag, which is why each field is reset below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_zl, parent, false);
            holder.tv_item_zl_num = convertView.findViewById(R.id.tv_item_zl_num);
            holder.tv_item_zl_name = convertView.findViewById(R.id.tv_item_zl_name);
            holder.tv_item_zl_barcode = convertView.findViewById(R.id.tv_item_zl_barcode);
            holder.tv_item_zl_inf = convertView.findViewById(R.id.tv_item_zl_inf);
            holder.tv_item_zl_option1 = convertView.findViewById(R.id.tv_item_zl_option1);
            holder.tv_item_zl_option2 = convertView.findViewById(R.id.tv_item_zl_option2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 4 with offset 10 shows 15. The empty-string prefix turns the int into text,
        // since setText with an int is read as a resource id.
        holder.tv_item_zl_num.setText("" + (position + 1 + mFrom));
        Map<String, String> map = mListData.get(position);
        Set<Map.Entry<String, String>> entries = map.entrySet();
        // A recycled row still holds the previous item's text and visibility, so a map lacking
        // some key would otherwise show stale values.
        holder.tv_item_zl_option1.setVisibility(View.GONE);
        holder.tv_item_zl_option2.setVisibility(View.GONE);
        holder.tv_item_zl_name.setText("");
        holder.tv_item_zl_barcode.setText("");
        holder.tv_item_zl_inf.setText("");
        for (Map.Entry<String, String> entry : entries) {
            if (entry.getKey().equals("0")) {
                String name = entry.getValue();
                // A null or absent value leaves the text empty, as it was cleared above.
                if (name != null)
                    holder.tv_item_zl_name.setText(name);
            } else if (entry.getKey().equals("1")) {
                String barcode = entry.getValue();
                if (barcode != null)
                    holder.tv_item_zl_barcode.setText(barcode);
            } else if (entry.getKey().equals("inf")) {
                String inf = entry.getValue();
                if (inf != null)
                    holder.tv_item_zl_inf.setText(inf);
            } else if (entry.getKey().equals("option1")) {
                String option1 = entry.getValue();
                if (option1 != null) {
                    holder.tv_item_zl_option1.setText(option1);
                    holder.tv_item_zl_option1.setVisibility(View.VISIBLE);
                }
            } else if (entry.getKey().equals("option2")) {
                String option2 = entry.getValue();
                if (option2 != null) {
                    holder.tv_item_zl_option2.setText(option2);
                    holder.tv_item_zl_option2.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * Filled once when a row is inflated, so later binds skip findViewById.
     */
    private static class ViewHolder {
        private TextView tv_item_zl_num;
        private TextView tv_item_zl_inf;
        private TextView tv_item_zl_name;
        private TextView tv_item_zl_barcode;
        private TextView tv_item_zl_option1;
        private TextView tv_item_zl_option2;
    }
}
