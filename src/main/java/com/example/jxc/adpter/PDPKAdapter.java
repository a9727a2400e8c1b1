/*
 * Shows shortfall rows in the shared item_pdyk_mx layout, with dckc hidden and the qskc field
 * showing KCNUM minus PDNUM. Mode 1 hides ck and retitles the sjkc column, both at inflation only.
 * The list begins null, so setData must be called before the adapter serves rows.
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
 * 盘亏Adapter
 */
public class PDPKAdapter extends BaseAdapter {
	Context mContext;

	/**
	 * Stays null until setData; getCount reads its size directly.
	 */
	ArrayList<Map<String, String>> data;
	private int MODE = 0; 
	public PDPKAdapter(Context context) {
		super();
		mContext = context;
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
			// Visibility and the mode-1 title are applied only here, so recycled rows keep what
			// they had when inflated.
			view = View.inflate(mContext, R.layout.item_pdyk_mx, null);
			LinearLayout pdyk_dckc = (LinearLayout) view.findViewById(R.id.pdyk_dckc);
			pdyk_dckc.setVisibility(View.GONE);
			
			if(MODE == 1)
			{
				LinearLayout pdyk_ck = (LinearLayout) view.findViewById(R.id.pdyk_ck);
				pdyk_ck.setVisibility(View.GONE);
				TextView Sjkc_title = (TextView) view.findViewById(R.id.sjkc_title);
				Sjkc_title.setText("应验数量");
			}
			
			
		}

		TextView BarCode = (TextView) view.findViewById(R.id.pdyk_item_barcode);
		TextView Name = (TextView) view.findViewById(R.id.pdyk_item_name);
		TextView Ck = (TextView) view.findViewById(R.id.pdyk_item_ck);
		TextView Pdkc = (TextView) view.findViewById(R.id.pdyk_item_pdkc);
		TextView Sjkc = (TextView) view.findViewById(R.id.pdyk_item_sjkc);
		TextView Qskc = (TextView) view.findViewById(R.id.pdyk_item_qskc);
		

		BarCode.setText(buff.get("BAR"));
		Name.setText(buff.get("NAME"));
		Ck.setText(buff.get("CK"));
		Pdkc.setText(buff.get("PDNUM"));
		Sjkc.setText(buff.get("KCNUM"));
		
		// KCNUM "10" and PDNUM "7.5" give 2.5. Both values must be present and numeric, since
		// Float.valueOf throws on anything else and nothing here catches it.
		float pknum = Float.valueOf(buff.get("KCNUM")) - Float.valueOf(buff.get("PDNUM"));
		// Printed in Float's string form, e.g. a difference of 3 shows as "3.0".
		Qskc.setText("" + pknum);

		return view;
	}
}
