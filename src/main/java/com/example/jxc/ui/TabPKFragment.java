/*
 * Shows the stock-count discrepancy tab. For each barcode stocked under a given key in KC, it sums
 * the counted quantities in PD for the same key and looks up a name in JBZL. It then drops rows
 * where the counted quantity equals the stock and lists the rest through PKAdapter. showList
 * rebuilds the list that the adapter also holds, so it needs mContext from onAttach and the views
 * found by initView. Tapping a row forwards its barcode to the PDScanActivity given through
 * setPdScanActivity, if one was set.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 【盘点页面】 底下的tab1 【盘亏】
 */
public class TabPKFragment extends Fragment {

    /**
     * Empty-state layout, made visible by showList when no discrepancy rows remain.
     */
    private RelativeLayout noData;
    Context mContext;
    PKAdapter pkAdapter;
    ListView pk_list;
    /**
     * Rows built by showList, each a map with the keys BAR, KCNUM, PDNUM and NAME; the adapter is
     * handed this same list object, not a copy.
     */
    List<Map<String,String>> showList;
    /**
     * Stays null unless setPdScanActivity is called, and row taps do nothing while it is null.
     */
    private PDScanActivity pdScanActivity;

    public void setPdScanActivity(PDScanActivity pdScanActivity) {
        this.pdScanActivity = pdScanActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept here because initData and showList need a context for the adapter and the database,
        // and they run later, from onCreateView.
        mContext = activity;
    }
    //TabList  的 listener
    private AdapterView.OnItemClickListener ykItemOnChecked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
        {
            // position indexes showList directly, which lines up with the displayed rows because
            // the adapter holds the same list.
            Map<String, String> map = showList.get(position);
            String barcode = map.get("BAR");
            // The barcode is forwarded to ydBarcodeSR only when an activity has been set.
            if(pdScanActivity !=null){
                float pdnum = Float.valueOf(map.get("PDNUM"));
                float kcnum = Float.valueOf(map.get("KCNUM"));
                pdScanActivity.ydBarcodeSR(barcode);
            }

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_tab_pk, container, false);
        // initView must run first, because showList, reached through initData, sets visibility on
        // noData and attaches the adapter to pk_list.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        noData = (RelativeLayout) view.findViewById(R.id.tab_pk_nodata);

        pk_list = (ListView) view.findViewById(R.id.tab_pk_list);
        pk_list.setOnItemClickListener(ykItemOnChecked);
    }
    private void initData(){
        showList= new ArrayList<>();
        pkAdapter = new PKAdapter(mContext);
        // Loads once with an empty key; showList is public, so the list can be rebuilt later for
        // another key.
        showList("");
    }
    /**
     * dhString is both the CK filter on KC and the DH filter on PD, so one value selects both the
     * stock rows and the counted rows. Clearing first also empties the adapter's data, since both
     * share this list.
     */
    public void showList(String dhString){
        showList.clear();
        SQLiteDatabase db;
        db = LoginOpenHelper.getInstance(mContext, Constants.DB_NAME).getReadableDatabase();

        Cursor cursor = db.query("KC", new String[] { "BAR","KCNUM" },
                "CK = ?", new String[] { dhString }, null, null, null, null);

        // One map per KC row, holding the barcode and the stock quantity as text.
        while ( cursor.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("BAR", cursor.getString(cursor.getColumnIndex("BAR")));
            map.put("KCNUM", cursor.getString(cursor.getColumnIndex("KCNUM")));
            showList.add(map);
        }
        for (int i = 0; i < showList.size(); i++) {
            Map<String, String> map = showList.get(i);
            // An aggregate sum with no matching PD rows still returns one row, holding NULL, which
            // is why the null check below stores "0". For example, a barcode never counted gets
            // PDNUM "0".
            String sql_pd = "SELECT sum(NUM) as PDNUM FROM PD WHERE DH"
                    + " = ? AND BAR = ?";

            // One cursor variable is reused for each per-row query, so the previous cursor is
            // closed before it is reassigned.
            cursor.close();
            cursor = db.rawQuery(sql_pd, new String[] {
                    dhString, map.get("BAR") });
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                if (cursor.getString(cursor.getColumnIndex("PDNUM")) != null)
                    map.put("PDNUM", cursor.getString(cursor
                            .getColumnIndex("PDNUM")));
                else
                    map.put("PDNUM", "0");
            } else
                map.put("PDNUM", "0");

            // The name comes from INF2 of the JBZL row whose INF1 is the barcode; only the first
            // match is read, and no match gives an empty name.
            String sql_jb = "SELECT INF2 as NAME FROM JBZL WHERE INF1 = ?";
            cursor.close();
            cursor = db.rawQuery(sql_jb, new String[] { map.get("BAR") });
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                map.put("NAME", cursor.getString(cursor.getColumnIndex("NAME")));
            } else
                map.put("NAME", "");

            showList.set(i, map);
            float pdnum = toFloat(map.get("PDNUM"));
            float kcnum = toFloat(map.get("KCNUM"));
            // Rows whose counted quantity equals the stock are dropped, and i steps back so the
            // element shifted into slot i is not skipped. Example: KCNUM "5" and PDNUM "5.0" both
            // parse to 5, so the row is removed; KCNUM "5" with PDNUM "3" stays.
            if (pdnum == kcnum) {
                showList.remove(i);
                i--;
            }
        }
        if (cursor != null)
            cursor.close();
        if(showList.size() == 0){
            noData.setVisibility(View.VISIBLE);
        }else{
            noData.setVisibility(View.GONE);
        }
        // Setting the adapter again makes the ListView re-read the rebuilt list.
        pkAdapter.setData(showList);
        pk_list.setAdapter(pkAdapter);
    }

    /** A quantity as a float; text that is not a number counts as 0. */
    private static float toFloat(String quantity) {
        try {
            return Float.valueOf(quantity);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Adapter over the discrepancy rows. Each row shows the barcode, name, counted quantity and
     * stock quantity, plus the difference in one of two sections.
     */
    private class PKAdapter extends BaseAdapter
    {
        Context mContext;
        List<Map<String,String>> dataList; //全部的数据

        public PKAdapter(Context mContext){
            this.mContext = mContext;
            dataList = new ArrayList<Map<String, String>>();
        }

        public void setData(List<Map<String,String>> list) {
            // Stores a reference rather than a copy, so later rebuilds of showList show through
            // once the adapter is set again.
            dataList = list;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled view; the child lookups below still run on
            // every call.
            if(convertView == null){
                convertView = View.inflate(mContext, R.layout.item_pdyk_mx, null);
            }
            TextView tv_barcode = (TextView) convertView.findViewById(R.id.pdyk_item_barcode);
            TextView tv_name = (TextView) convertView
                    .findViewById(R.id.pdyk_item_name);
            TextView tv_pdkc = (TextView) convertView
                    .findViewById(R.id.pdyk_item_pdkc);
            TextView tv_sjkc = (TextView) convertView
                    .findViewById(R.id.pdyk_item_sjkc);
            TextView tv_dckc = (TextView) convertView
                    .findViewById(R.id.pdyk_item_dckc);
            TextView tv_qskc = (TextView) convertView
                    .findViewById(R.id.pdyk_item_qskc);
            TextView tv_sjkcTitle = (TextView) convertView
                    .findViewById(R.id.sjkc_title);
            LinearLayout ll_dckc = (LinearLayout) convertView
                    .findViewById(R.id.pdyk_dckc);
            LinearLayout ll_qskc = (LinearLayout) convertView
                    .findViewById(R.id.pdyk_qskc);
            LinearLayout ll_ck = (LinearLayout) convertView
                    .findViewById(R.id.pdyk_ck);
            Map<String,String> map = (Map<String, String>) getItem(position);
            tv_barcode.setText(map.get("BAR"));
            tv_name.setText(map.get("NAME"));
            tv_pdkc.setText(map.get("PDNUM"));
            tv_sjkc.setText(map.get("KCNUM"));
            tv_sjkcTitle.setText("应验数量");
            float pdnum = toFloat(map.get("PDNUM"));
            float kcnum = toFloat(map.get("KCNUM"));
            // A counted quantity above stock shows the surplus in the dckc section with a green
            // barcode; stock above the counted quantity shows the shortfall in qskc with a red
            // one. Example: KCNUM "5" and PDNUM "3" give a shortfall, shown as "2.0" in red.
            if (pdnum > kcnum) {
                ll_qskc.setVisibility(View.GONE);
                ll_dckc.setVisibility(View.VISIBLE);
                tv_dckc.setText("" + (pdnum - kcnum));
                tv_barcode.setTextColor(Color.GREEN);
            } else if (kcnum > pdnum) {
                ll_qskc.setVisibility(View.VISIBLE);
                ll_dckc.setVisibility(View.GONE);
                tv_qskc.setText("" + (kcnum - pdnum));
                tv_barcode.setTextColor(Color.RED);
            }
            // The ck section is always hidden on this tab.
            ll_ck.setVisibility(View.GONE);
            return convertView;
        }
    }
}
