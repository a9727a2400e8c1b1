/*
 * Lists Sent records by bar and bh, each row with delete and recover buttons. Each button checks
 * the CLEAR permission through SysApplication and then asks for confirmation. Delete removes the
 * record through SentDao.delete, while recover sets its state to "1" with updateState. Either way
 * the entry is dropped from the shared list and notifyDataSetChanged rebinds the rows, which are
 * reused through a ViewHolder.
 */
package com.example.jxc.adpter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.db.SentDao;
import com.example.jxc.entity.Sent;

import java.util.List;

public class SentAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Shared with the caller by reference; confirmed actions remove entries from it directly.
     */
    private List<Sent> mListData;

    public SentAdapter(Context context, List<Sent> data) {
        mLayoutInflater = LayoutInflater.from(context);
        mListData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        if (mListData != null) {
            return mListData.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_sent, parent, false);
            viewHolder.tv_item_isolate_bar = (TextView) convertView.findViewById(R.id.tv_item_isolate_bar);
            viewHolder.tv_item_isolate_id = (TextView) convertView.findViewById(R.id.tv_item_isolate_id);
            viewHolder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
            viewHolder.btn_recover = (Button) convertView.findViewById(R.id.btn_recover);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Sent sent = mListData.get(position);

        viewHolder.tv_item_isolate_bar.setText(sent.getBar());
        // Appending "" makes a string, so setText treats bh as text rather than as a resource id.
        viewHolder.tv_item_isolate_id.setText(sent.getBh() + "");

        // 删除
        viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 检查CLEAR权限
                if(!SysApplication.getInstance().checkUser("CLEAR", true)){
                    return;
                }

                new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt).setMessage(R.string.uw_delete_tip).setNegativeButton(R.string.sys_cancel, null).setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database is changed first, then the entry at the captured position
                        // is removed; notifyDataSetChanged rebinds every row so later clicks use
                        // the shifted positions.
                        new SentDao(mContext).delete(mListData.get(position).getBh());
                        mListData.remove(position);
                        notifyDataSetChanged();
                    }
                }).create().show();
            }
        });

        // 恢复
        viewHolder.btn_recover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 检查CLEAR权限
                if(!SysApplication.getInstance().checkUser("CLEAR", true)){
                    return;
                }

                new AlertDialog.Builder(mContext).setTitle(R.string.sys_prompt).setMessage(R.string.uw_recover_tip).setNegativeButton(R.string.sys_cancel, null).setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // State "1" moves the record out of this list, so it is removed here just
                        // as on delete.
                        new SentDao(mContext).updateState(mListData.get(position).getBh(), "1");
                        mListData.remove(position);
                        notifyDataSetChanged();
                    }
                }).create().show();
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only on inflation.
     */
    private static class ViewHolder {
        private TextView tv_item_isolate_bar;
        private TextView tv_item_isolate_id;
        private Button btn_delete, btn_recover;
    }
}
