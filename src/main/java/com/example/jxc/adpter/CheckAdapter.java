/*
 * Binds a list of string maps to rows of the item_mx_ck_detail layout, one row per map. getCount
 * reports the list size, or zero when no list was given, and getView inflates a row view once,
 * caches its children in a ViewHolder tag, then fills them from the map at that position. Each row
 * shows a running number shifted by the offset passed to the constructor, and its background color
 * follows the map's "check" status. The adapter keeps the caller's list itself, not a copy.
 */
package com.example.jxc.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jxc.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class CheckAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Rows in display order; each map is read only by the keys check, name, barcode, num_should
	 * and num_already, and any other key is ignored.
	 */
	private List<Map<String,String>> mListData=null;
    /**
     * Offset added to every displayed row number, so rows can continue a count that starts before
     * this list.
     */
    private int mFrom;
    /**
     * Kept to look up the color resources used for the status background.
     */
    private Context mContext;
	public CheckAdapter(Context cont,List<Map<String,String>> listData,int from){
		mLayoutInflater=LayoutInflater.from(cont);
		mListData=listData;
        mFrom = from;
        mContext=cont;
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
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder = null;
        if(convertView==null){
        	viewHolder=new ViewHolder();
        	convertView=mLayoutInflater.inflate(R.layout.item_mx_ck_detail, parent,false);
        	viewHolder.ll_check=(LinearLayout)convertView.findViewById(R.id.ll_check);
        	viewHolder.tv_item_num_already=(TextView)convertView.findViewById(R.id.tv_item_num_already);
        	viewHolder.tv_item_num_should=(TextView)convertView.findViewById(R.id.tv_item_num_should);
            viewHolder.tv_item_zl_num = (TextView) convertView.findViewById(R.id.tv_item_zl_num);
            viewHolder.tv_item_zl_name = (TextView) convertView.findViewById(R.id.tv_item_zl_name);
            viewHolder.tv_item_zl_barcode = (TextView) convertView.findViewById(R.id.tv_item_zl_barcode);
            // Storing the holder lets later calls for this view skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder)convertView.getTag();
        }
        // Numbers are 1-based and shifted by mFrom, e.g. position 0 with mFrom 20 shows 21.
        viewHolder.tv_item_zl_num.setText(""+(position+1+this.mFrom));;
        Map<String,String> m=mListData.get(position);
    	Set<Entry<String, String>> set=m.entrySet();
        // Each key updates its own view, so the map's iteration order does not change the result.
        for(Iterator<Entry<String, String>> it=set.iterator();it.hasNext();) {
     	   Map.Entry<String, String> entry=(Map.Entry<String, String>)it.next();
     	    switch (entry.getKey()){
                // INIT, DOING and any unknown status give grey_light, only FINISH gives
                // primary_light, and a null status skips the color change.
                case "check"://根据状态来设置背景色
                    if(entry.getValue()!=null){
                        if(entry.getValue().equals("INIT"))
                            viewHolder.ll_check.setBackgroundColor(mContext.getResources().getColor(R.color.grey_light));
                        else if(entry.getValue().equals("DOING"))
                            viewHolder.ll_check.setBackgroundColor(mContext.getResources().getColor(R.color.grey_light));
                        else if(entry.getValue().equals("FINISH"))
                            viewHolder.ll_check.setBackgroundColor(mContext.getResources().getColor(R.color.primary_light));
                        else
                            viewHolder.ll_check.setBackgroundColor(mContext.getResources().getColor(R.color.grey_light));
                    }
                    break;
                case "name":
     		    	if(entry.getValue()!=null)
         	    		viewHolder.tv_item_zl_name.setText(entry.getValue());
     	    		break;
                case "barcode":
                   if(entry.getValue()!=null)
                       viewHolder.tv_item_zl_barcode.setText(entry.getValue());
     	    	    break;
                case "num_should":
                    if(entry.getValue()!=null)
                        viewHolder.tv_item_num_should.setText(entry.getValue());
     	    	    break;
                case "num_already":
                    if(entry.getValue()!=null)
                        viewHolder.tv_item_num_already.setText(entry.getValue());
     	    	    break;
     	    }
        }
        return convertView;
    }

    /**
     * Caches one row's child views so scrolling reuses them without new lookups.
     */
    private static class ViewHolder{
    	private LinearLayout ll_check;//背景色
    	private TextView tv_item_num_already;//已盘
    	private TextView tv_item_num_should;//应盘
    	private TextView tv_item_zl_num;//序号
    	private TextView tv_item_zl_name;
    	private TextView tv_item_zl_barcode;//单品条码
    }
}
