/*
 * Shows surplus rows in the shared item_pdyk_mx layout, with qskc hidden and the dckc field
 * showing PDNUM minus KCNUM. Mode 1 hides ck and retitles the sjkc column, both only when a row is
 * inflated. Data starts as an empty list until setData replaces it.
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
 * 盘盈Adapter
 */
public class PDPYAdapter extends BaseAdapter {
	Context mContext;

	ArrayList<Map<String, String>> data;
	/**
	 * 0 is the default; only 1 changes the layout.
	 */
	private int MODE = 0; 

	public PDPYAdapter(Context context) {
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
			// Hiding and retitling run only on inflation, and recycled rows keep that state, so
			// set the mode before the list draws.
			view = View.inflate(mContext, R.layout.item_pdyk_mx, null);
			LinearLayout pdyk_qskc = (LinearLayout) view.findViewById(R.id.pdyk_qskc);
			pdyk_qskc.setVisibility(View.GONE);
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
		TextView Dckc = (TextView) view.findViewById(R.id.pdyk_item_dckc);
		


		BarCode.setText(buff.get("BAR"));
		Name.setText(buff.get("NAME"));
		Ck.setText(buff.get("CK"));
		Pdkc.setText(buff.get("PDNUM"));
		Sjkc.setText(buff.get("KCNUM"));
		
		
		// Non-numeric text counts as 0, so PDNUM "12" with KCNUM "abc" shows "12.0". A missing key
		// passes null, which Float.valueOf rejects with a NullPointerException that this catch
		// does not cover.
		float pdynum = 0;
		try
		{
			pdynum = Float.valueOf(buff.get("PDNUM"));
		}
		catch(NumberFormatException ex)
		{
			
		}
		float sjkc = 0;
		try
		{
			sjkc = Float.valueOf(buff.get("KCNUM"));
		}
		catch (NumberFormatException ex)
		{
			
		}
		// PDNUM "12" and KCNUM "9.5" give 2.5; the result is negative when the counted amount is
		// below stock.
		float pynum = pdynum - sjkc;
		Dckc.setText("" + pynum);
		

		return view;
	}
}
