/*
 * Shows the upload alarm screen. The header shows the first record from SentDao only when its
 * number matches the id saved under UPLOAD_WARN_ID. Below it is a list of records from listState2.
 * After a user check and a confirmation dialog, the isolate button sets that record's state to "2"
 * and reloads the screen through initData.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.adpter.SentAdapter;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.db.SentDao;
import com.example.jxc.entity.Sent;
import com.example.jxc.utils.SPUtil;

import java.util.List;

/**
 * 上传告警：告警后，请联系管理员查看告警原因及结果
 *
 */
public class UploadWarnActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UploadWarnActivity.class.getSimpleName();
    private Context mContext;
    private TextView title;
    private ImageButton back;
    private TextView tv_sent;
    private TextView tv_id;
    private LinearLayout ll_isolate;
    private Button btn_isolate;
    private ListView lv_result;

    private SentAdapter adapter;
    private List<Sent> data;
    /**
     * The record shown in the header and the target of isolation; it is set only when initData
     * finds matching ids.
     */
    private Sent mSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_warn);
        mContext = this;
        initView();
        initData();
    }

    private void initView(){
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.uw_title);
        back = (ImageButton) findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);

        tv_sent = (TextView) findViewById(R.id.tv_sent);
        tv_id = (TextView) findViewById(R.id.tv_id);
        ll_isolate = (LinearLayout) findViewById(R.id.ll_isolate);
        btn_isolate = (Button) findViewById(R.id.btn_isolate);
        btn_isolate.setOnClickListener(this);
        lv_result = (ListView) findViewById(R.id.lv_result);
    }

    private void initData(){
        Sent sent = new SentDao(mContext).queryFirst();
        // The stored id is read as text with "-1" as the default and compared with the record
        // number turned into text, so bh 42 matches only "42".
        String id = (String)SPUtil.get(mContext, "UPLOAD_WARN_ID", "-1");
        if(sent!=null&&id.equals(""+sent.getBh())) {
            mSent = sent;
            tv_sent.setText(sent.getBar());
            tv_id.setText(""+sent.getBh());
            ll_isolate.setVisibility(View.VISIBLE);
        }else{
            tv_sent.setText("");
            tv_id.setText("");
            // INVISIBLE rather than GONE hides the isolate section but keeps its space in the
            // layout.
            ll_isolate.setVisibility(View.INVISIBLE);
        }

        // The list is re-read and a new adapter set on every call, so initData also serves as the
        // refresh after isolation.
        data = new SentDao(mContext).listState2();
        adapter = new SentAdapter(mContext, data);
        lv_result.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_isolate:
                // There is nothing to isolate unless the header record matched the saved id.
                if(mSent==null)
                    return;
                // checkUser with "CLEAR" must pass before the dialog appears; if it fails, the
                // click goes no further.
                if(!SysApplication.getInstance().checkUser("CLEAR", true)){
                    return;
                }
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.sys_prompt)
                        .setMessage(R.string.uw_isolate_tip)
                        .setNegativeButton(R.string.sys_cancel, null)
                        .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The state changes only on the positive button; cancelling closes
                                // the dialog with no change.
                                new SentDao(mContext).updateState(mSent.getBh(), "2");
                                Toast.makeText(mContext, R.string.uw_isolate_success, Toast.LENGTH_SHORT).show();
                                initData();
                            }
                        }).create().show();
                break;
            case R.id.ibtn_back:
                finish();
                break;
        }
    }
}
