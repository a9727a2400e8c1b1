/*
 * Lists stocktake summary rows from string maps keyed BAR, NAME, CK, PDNUM and KCNUM in the shared
 * item_pdyk_mx layout, with the dckc and qskc sections hidden. Mode 1 also hides the ck section
 * and retitles the sjkc column to "应验数量". Data starts as an empty list, and setData swaps in the
 * caller's list.
 */
package com.example.jxc.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jxc.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 盘点汇总Adapter
 */
public class PDHZAdapter extends BaseAdapter {
	Context mContext;

	ArrayList<Map<String, String>> data;
	/**
	 * 0 is the default layout; 1 is the only other value the code checks.
	 */
	private int MODE = 0;


	public PDHZAdapter(Context context) {
		mContext = context;
		data = new ArrayList<Map<String, String>>();
	}

	public void setMode(int mode)
	{
		this.MODE = mode;
	}

	public void setData(ArrayList<Map<String, String>> list) {
		this.data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Map<String, String> buff = data.get(i);
		// inflate layout
		if (view == null) {
			view = View.inflate(mContext, R.layout.item_pdyk_mx, null);
			LinearLayout pdyk_dckc = (LinearLayout) view.findViewById(R.id.pdyk_dckc);
			LinearLayout pdyk_qskc = (LinearLayout) view.findViewById(R.id.pdyk_qskc);
			pdyk_dckc.setVisibility(View.GONE);
			pdyk_qskc.setVisibility(View.GONE);
			
			if(MODE == 1)
			{
				LinearLayout pdyk_ck = (LinearLayout) view.findViewById(R.id.pdyk_ck);
				pdyk_ck.setVisibility(View.GONE);
			}
		}

		TextView BarCode = (TextView) view.findViewById(R.id.pdyk_item_barcode);
		TextView Name = (TextView) view.findViewById(R.id.pdyk_item_name);
		TextView Ck = (TextView) view.findViewById(R.id.pdyk_item_ck);
		TextView Pdkc = (TextView) view.findViewById(R.id.pdyk_item_pdkc);
		TextView Sjkc = (TextView) view.findViewById(R.id.pdyk_item_sjkc);			
		// Unlike the ck section, the title is set again on every bind in mode 1, recycled rows
		// included.
		if(MODE == 1)
		{
			TextView Sjkc_title = (TextView) view.findViewById(R.id.sjkc_title);
			Sjkc_title.setText("应验数量");
		}

		// Each field reads its fixed key from the row's map; a map without that key hands setText
		// a null.
		BarCode.setText(buff.get("BAR"));
		Name.setText(buff.get("NAME"));
		Ck.setText(buff.get("CK"));
		Pdkc.setText(buff.get("PDNUM"));
		Sjkc.setText(buff.get("KCNUM"));

		return view;
	}
}
