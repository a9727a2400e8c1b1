/*
 * Fills the shared item_pdyk_mx row with only barcode, name, ck and the KCNUM value, hiding the
 * dckc, qskc and pdkc sections. Mode 1 also hides ck and retitles the sjkc column to "应验数量". Data
 * starts empty and is replaced by setData.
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

public class PDLPAdapter extends BaseAdapter {
	Context mContext;

	ArrayList<Map<String, String>> data;
	/**
	 * 0 is the default; 1 is the only other value tested.
	 */
	private int MODE = 0;
	public PDLPAdapter(Context context) {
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
			LinearLayout pdyk_pdkc = (LinearLayout) view.findViewById(R.id.pdyk_pdkc);
			
			pdyk_dckc.setVisibility(View.GONE);
			pdyk_qskc.setVisibility(View.GONE);
			pdyk_pdkc.setVisibility(View.GONE);
			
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
		// Only four fields are bound because the pdkc section is hidden; PDNUM is never read.
		TextView Sjkc = (TextView) view.findViewById(R.id.pdyk_item_sjkc);



		BarCode.setText(buff.get("BAR"));
		Name.setText(buff.get("NAME"));
		Ck.setText(buff.get("CK"));
		Sjkc.setText(buff.get("KCNUM"));

		return view;
	}
}
