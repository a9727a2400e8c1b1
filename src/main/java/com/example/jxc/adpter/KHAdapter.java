/*
 * Binds a list of string maps to rows of item_kh, where each map's keys "0" to "5" choose which
 * text field receives the value. getView reuses rows through a ViewHolder kept in the view's tag.
 * It writes a running row number shifted by mFrom, then walks the map's entries. The option field
 * is shown only when key "5" carries a non-null value. The list is kept by reference, so when a
 * caller changes it, it has to call notifyDataSetChanged itself.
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

public class KHAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * One map per row; keys "0" to "5" feed the name, bh, phone, company, address and option
     * fields, and any other key is ignored.
     */
    private List<Map<String, String>> mListData;

    /**
     * Offset added to the one-based row number, so a value of 20 makes position 0 show 21.
     */
    private int mFrom;

    public KHAdapter(Context context, List<Map<String, String>> data, int from) {
        mLayoutInflater = LayoutInflater.from(context);
        mListData = data;
        mFrom = from;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing in size().
        if (mListData != null) {
            return mListData.size();
        } else {
            return 0;
        }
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

        ViewHolder viewHolder;
        // A new row inflates the layout and looks up all seven TextViews once; recycled rows fetch
        // them from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_kh, parent, false);
            viewHolder.tv_item_kh_num = (TextView) convertView.findViewById(R.id.tv_item_kh_num);
            viewHolder.tv_item_kh_name = (TextView) convertView.findViewById(R.id.tv_item_kh_name);
            viewHolder.tv_item_kh_bh = (TextView) convertView.findViewById(R.id.tv_item_kh_bh);
            viewHolder.tv_item_kh_phone = (TextView) convertView.findViewById(R.id.tv_item_kh_phone);
            viewHolder.tv_item_kh_company = (TextView) convertView.findViewById(R.id.tv_item_kh_company);
            viewHolder.tv_item_kh_address = (TextView) convertView.findViewById(R.id.tv_item_kh_address);
            viewHolder.tv_item_kh_option = (TextView) convertView.findViewById(R.id.tv_item_kh_option);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The ints are summed before the empty string turns the result into text, e.g. position 2
        // with mFrom 10 shows "13", not "2110".
        viewHolder.tv_item_kh_num.setText(position + 1 + mFrom + "");

        Map<String, String> map = mListData.get(position);
        Set<Map.Entry<String, String>> entries = map.entrySet();
        // Hidden on every bind so a recycled row does not keep a previous row's option; only a
        // non-null "5" value makes it visible again below.
        viewHolder.tv_item_kh_option.setVisibility(View.GONE);
        // Each key writes a different field, so the map's iteration order does not change the
        // result.
        for (Map.Entry<String, String> entry : entries) {
            if (entry.getKey().equals("0")) {
                String value = entry.getValue();
                // A null value leaves the field's current text as it is, and on a recycled row
                // that is the text bound earlier.
                if (value != null) {
                    viewHolder.tv_item_kh_name.setText(value);
                }
            } else if (entry.getKey().equals("1")) {
                String value = entry.getValue();
                if (value != null) {
                    viewHolder.tv_item_kh_bh.setText(value);
                }
            } else if (entry.getKey().equals("2")) {
                String value = entry.getValue();
                if (value != null) {
                    viewHolder.tv_item_kh_phone.setText(value);
                }
            } else if (entry.getKey().equals("3")) {
                String value = entry.getValue();
                if (value != null) {
                    viewHolder.tv_item_kh_company.setText(value);
                }
            } else if (entry.getKey().equals("4")) {
                String value = entry.getValue();
                if (value != null) {
                    viewHolder.tv_item_kh_address.setText(value);
                }
            } else if (entry.getKey().equals("5")) {
                String option = entry.getValue();
                if (option != null) {
                    viewHolder.tv_item_kh_option.setText(option);
                    viewHolder.tv_item_kh_option.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the row's TextViews so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        private TextView tv_item_kh_num;
        private TextView tv_item_kh_name;
        private TextView tv_item_kh_bh;
        private TextView tv_item_kh_phone;
        private TextView tv_item_kh_company;
        private TextView tv_item_kh_address;
        private TextView tv_item_kh_option;
    }
}
