/*
 * Shows stock batch rows with a store, a stock figure and an editable quantity. Quantity edits are
 * written back into the same KcBatchDto list. getView inflates a fresh row on each call and binds
 * an AmountView2 listener. That listener rounds the amount with DecimalFormatUtil.getDecimal02 and
 * stores it through setNum. getmListData hands that list back, so the caller reads the edited
 * quantities from it.
 */
package com.example.jxc.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.dto.KcBatchDto;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.view.AmountView2;

import java.util.List;

/**
 * 库存批次Adapter
 */
public class KcBatchAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Kept by reference; amount changes land directly in these objects.
     */
    private List<KcBatchDto> mListData;

    public KcBatchAdapter(Context context, List<KcBatchDto> data) {
        mLayoutInflater = LayoutInflater.from(context);
        mListData = data;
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row and holder are made on every call, so each listener belongs to exactly one
        // freshly built view.
        ViewHolder viewHolder = new ViewHolder();

        convertView = mLayoutInflater.inflate(R.layout.item_kc_detail_batch, parent, false);

        viewHolder.tv_ck = (TextView) convertView.findViewById(R.id.tv_ck);
        viewHolder.tv_kc = (TextView) convertView.findViewById(R.id.tv_kc);
        viewHolder.av_num = (AmountView2) convertView.findViewById(R.id.av_num);

        KcBatchDto kcBatchDto = mListData.get(position);
        viewHolder.tv_ck.setText(kcBatchDto.getStore());
        viewHolder.tv_kc.setText(kcBatchDto.getStock());

        viewHolder.av_num.setNum(kcBatchDto.getNum());
        // Clears any existing listener before attaching the one tied to this position.
        viewHolder.av_num.setOnAmountChangeListener(null);
        viewHolder.av_num.setOnAmountChangeListener(new AmountView2.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, double amount) {
                // The dto is looked up again by the captured position when the change fires, so
                // the list must not be reordered while rows are shown, or the edit lands on
                // another item.
                KcBatchDto dto = mListData.get(position);
                dto.setNum(DecimalFormatUtil.getDecimal02(amount));
            }
        });
        return convertView;
    }

    /**
     * Returns the live list, so it already holds every quantity edited through the rows.
     */
    public List<KcBatchDto> getmListData() {
        return mListData;
    }

    private static class ViewHolder {
        private TextView tv_ck;
        private TextView tv_kc;
        private AmountView2 av_num;
    }
}
