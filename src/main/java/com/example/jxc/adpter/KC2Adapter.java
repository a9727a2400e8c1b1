/*
 * Binds a list of string maps to rows of the item_warehouse_detail layout, where each map uses the
 * keys "0" to "5" for the name, barcode, option text and the rk, ck and kc figures. getView
 * inflates a row view only when none is recycled, caches its children in a ViewHolder tag and
 * fills them from the map at that position, after a 1-based row number shifted by the
 * constructor's offset. The option view starts hidden on every call and becomes visible only for a
 * non-null key "2" value. getCount gives zero for a null list, and getItem and getItemId return
 * fixed values.
 */
package com.example.jxc.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jxc.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class KC2Adapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Maps keyed by the strings "0" through "5"; any other key is skipped.
	 */
	private List<Map<String,String>> mListData=null;
    /**
     * Added to each displayed row number.
     */
    private int mFrom;
	public KC2Adapter(Context cont,List<Map<String,String>> listData,int from){
		mLayoutInflater=LayoutInflater.from(cont);
		mListData=listData;
        mFrom = from;
	}
    @Override
    public int getCount() {
        if (mListData != null) {
            return mListData.size();
        }
        return 0;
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
    	ViewHolder viewHolder = null;
        // Inflation and the child lookups run only for a fresh view; recycled views reuse the
        // holder saved in their tag.
        if(convertView==null){
        	viewHolder=new ViewHolder();
        	convertView=mLayoutInflater.inflate(R.layout.item_warehouse_detail, parent,false);
            viewHolder.tv_item_zl_num = (TextView) convertView.findViewById(R.id.tv_item_zl_num);
        	viewHolder.tv_item_zl_name=(TextView)convertView.findViewById(R.id.tv_item_zl_name);
        	viewHolder.tv_item_zl_barcode=(TextView)convertView.findViewById(R.id.tv_item_zl_barcode);
            viewHolder.tv_item_zl_option = (TextView) convertView.findViewById(R.id.tv_item_zl_option);
        	viewHolder.tv_item_rk=(TextView)convertView.findViewById(R.id.tv_item_rk);
            viewHolder.tv_item_ck = (TextView) convertView.findViewById(R.id.tv_item_ck);
            viewHolder.tv_item_kc = (TextView) convertView.findViewById(R.id.tv_item_kc);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder)convertView.getTag();
        }
        // E.g. position 0 with mFrom 0 shows 1, and position 4 with mFrom 50 shows 55.
        viewHolder.tv_item_zl_num.setText(""+(position+1+this.mFrom));
        Map<String,String> m=mListData.get(position);
    	Set<Entry<String, String>> set=m.entrySet();
    	// Reset on each call because a recycled row may still show the option from an earlier map.
    	viewHolder.tv_item_zl_option.setVisibility(View.GONE);
        for(Iterator<Entry<String, String>> it=set.iterator();it.hasNext();) {
     	   Map.Entry<String, String> entry=(Map.Entry<String, String>)it.next();
     	   System.out.println(entry.getKey()+":"+entry.getValue());
     	    // Keys are compared as strings, not numbers, so "00" or " 0" match nothing.
     	    if(entry.getKey().equals("0")){
     	    	String name=entry.getValue();
     	    	if(name!=null)
         	    	viewHolder.tv_item_zl_name.setText(name);
     	    }else if(entry.getKey().equals("1")){
     	    	String barcode=entry.getValue();
     	    	if(barcode!=null)
         	    	viewHolder.tv_item_zl_barcode.setText(barcode);
     	    }else if(entry.getKey().equals("2")){
     	    	String price=entry.getValue();
     	    	// A null key "2" value leaves the view hidden from the reset above.
     	    	if(price!=null){
         	    	viewHolder.tv_item_zl_option.setText(price);
         	    	viewHolder.tv_item_zl_option.setVisibility(View.VISIBLE);
     	    	}
     	    }else if(entry.getKey().equals("3")){
     	    	String rk=entry.getValue();
     	    	if(rk!=null)
         	    	viewHolder.tv_item_rk.setText(rk);
     	    }else if(entry.getKey().equals("4")){
     	    	String ck=entry.getValue();
     	    	if(ck!=null)
         	    	viewHolder.tv_item_ck.setText(ck);
     	    }else if(entry.getKey().equals("5")){
     	    	String kc=entry.getValue();
     	    	if(kc!=null)
         	    	viewHolder.tv_item_kc.setText(kc);
     	    }
        }
        return convertView;
    }

    /**
     * Child views of one row, cached in its tag.
     */
    private static class ViewHolder{
    	private TextView tv_item_zl_num;//序号
    	private TextView tv_item_zl_name;//名称
    	private TextView tv_item_zl_barcode;//条码
    	private TextView tv_item_zl_option;//批发价
        private TextView tv_item_rk;//入库
        private TextView tv_item_ck;//出库
        private TextView tv_item_kc;//库存
    }
}
