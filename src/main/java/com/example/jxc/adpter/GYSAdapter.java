/*
 * Binds a list of string maps to rows of the item_gys layout, one row per map. getView inflates a
 * row view only when none is recycled, keeps its children in a ViewHolder tag, numbers the row
 * from the constructor's offset and copies the values of the Name, GYSBH, DWDH, Addr and option
 * keys into their text views. The option view is hidden at the start of every call and shown only
 * when the map carries a non-null option value. getCount treats a null list as empty, while
 * getItem and getItemId return fixed values and take no part in drawing.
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

public class GYSAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Rows in display order; keys other than the five read in getView are ignored.
	 */
	private List<Map<String,String>> mListData=null;
    /**
     * Offset added to each 1-based row number.
     */
    private int mFrom;
	public GYSAdapter(Context cont,List<Map<String,String>> listData,int from){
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
        // A new view is inflated and its children looked up only when the host has none to
        // recycle; otherwise the holder comes from the tag.
        if(convertView==null){
        	viewHolder=new ViewHolder();
        	convertView=mLayoutInflater.inflate(R.layout.item_gys, parent,false);
        	viewHolder.tv_item_gys_num=(TextView)convertView.findViewById(R.id.tv_item_gys_num);
        	viewHolder.tv_item_gys_Addr=(TextView)convertView.findViewById(R.id.tv_item_gys_Addr);
        	viewHolder.tv_item_gys_GYSBH=(TextView)convertView.findViewById(R.id.tv_item_gys_GYSBH);
        	viewHolder.tv_item_gys_Name=(TextView)convertView.findViewById(R.id.tv_item_gys_Name);
            viewHolder.tv_item_gys_DWDH = (TextView) convertView.findViewById(R.id.tv_item_gys_DWDH);
            viewHolder.tv_item_gys_option = (TextView) convertView.findViewById(R.id.tv_item_gys_option);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder)convertView.getTag();
        }
        // Row numbers start at 1 plus mFrom, e.g. position 3 with mFrom 10 shows 14.
        viewHolder.tv_item_gys_num.setText(""+(position+1+this.mFrom));
        Map<String,String> m=mListData.get(position);
    	Set<Entry<String, String>> set=m.entrySet();
    	// Hidden before the loop so a recycled row that showed an option stays hidden unless this
    	// map has one too.
    	viewHolder.tv_item_gys_option.setVisibility(View.GONE);
        for(Iterator<Entry<String, String>> it=set.iterator();it.hasNext();) {
     	   Map.Entry<String, String> entry=(Map.Entry<String, String>)it.next();
     	   System.out.println(entry.getKey()+":"+entry.getValue());
     	    // Keys match case-sensitively, so a key "name" would not fill the Name view.
     	    if(entry.getKey().equals("Name")){
     	    	String name=entry.getValue();
     	    	if(name!=null)
         	    	viewHolder.tv_item_gys_Name.setText(name);
     	    }else if(entry.getKey().equals("GYSBH")){
     	    	String gysbh=entry.getValue();
     	    	if(gysbh!=null)
         	    	viewHolder.tv_item_gys_GYSBH.setText(gysbh);
     	    }else if(entry.getKey().equals("DWDH")){
     	    	String dwdh=entry.getValue();
     	    	if(dwdh!=null)
         	    	viewHolder.tv_item_gys_DWDH.setText(dwdh);
     	    }else if(entry.getKey().equals("Addr")){
     	    	String addr=entry.getValue();
     	    	if(addr!=null)
         	    	viewHolder.tv_item_gys_Addr.setText(addr);
     	    }else if(entry.getKey().equals("option")){
     	    	String option=entry.getValue();
     	    	// A null option leaves the view hidden from the reset above.
     	    	if(option!=null){
         	        viewHolder.tv_item_gys_option.setText(option);
                    viewHolder.tv_item_gys_option.setVisibility(View.VISIBLE);
     	    	}
     	    }
        }
        return convertView;
    }

    /**
     * Child views of one row, stored as that row view's tag.
     */
    private static class ViewHolder{
    	private TextView tv_item_gys_num;//序号
    	private TextView tv_item_gys_Name;//单位
    	private TextView tv_item_gys_GYSBH;
    	private TextView tv_item_gys_DWDH;//电话
    	private TextView tv_item_gys_Addr;//地址
    	private TextView tv_item_gys_option;//操作           
    }
}
