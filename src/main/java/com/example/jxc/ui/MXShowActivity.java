/*
 * Lets the user pick which of eleven named information fields, plus an image option, are shown
 * elsewhere, and stores the choice through MXShowUtil as a list of keys "INF1" to "INF11" and
 * "IMG". onCreate runs initView, which binds the views and attaches one shared listener to the
 * eleven field checkboxes, and then initData, which labels the fields with names from
 * HeaderUtil.getJBZL, ticks the boxes whose keys are stored, and hides permission markers
 * according to the "childAccount" preferences. The listener keeps at most five field boxes ticked.
 * Both exits, the back key and the title bar back button, save the ticked keys and finish with
 * RESULT_OK.
 */
package com.example.jxc.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.entity.HeaderEntity;
import com.example.jxc.utils.HeaderUtil;
import com.example.jxc.utils.MXShowUtil;

import java.util.ArrayList;

public class MXShowActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = MXShowActivity.class.getSimpleName();

    private Context mContext;

    private TextView title;
    private ImageButton back;

    /**
     * Field labels; tv_inf1 to tv_inf11 get their text from header names at indexes 0 to 10.
     */
    private TextView tv_inf1, tv_inf2, tv_inf3, tv_inf4, tv_inf5, tv_inf6, tv_inf7, tv_inf8, tv_inf9, tv_inf10, tv_inf11, tv_img;
    /**
     * Checkbox cb_infN stands for the stored key "INFN", and cb_img stands for "IMG".
     */
    private CheckBox cb_inf1, cb_inf2, cb_inf3, cb_inf4, cb_inf5, cb_inf6, cb_inf7, cb_inf8, cb_inf9, cb_inf10, cb_inf11, cb_img;

    /**
     * Per-field markers that initData hides unless the child account preferences deny that field.
     */
    private TextView tv_permission1, tv_permission2, tv_permission3, tv_permission4, tv_permission5, tv_permission6, tv_permission7, tv_permission8, tv_permission9, tv_permission10, tv_permission11, tv_permission_img;

    /**
     * Key list read in initData; saving builds a fresh list from the checkboxes instead of editing
     * this one.
     */
    private ArrayList<String> showList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mx_show);
        mContext = this;
        // initView must run first, since initData uses the view fields it assigns.
        initView();
        initData();
    }

    private void initView() {
        title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.mx_show_title));
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);

        tv_inf1 = findViewById(R.id.tv_inf1);
        tv_inf2 = findViewById(R.id.tv_inf2);
        tv_inf3 = findViewById(R.id.tv_inf3);
        tv_inf4 = findViewById(R.id.tv_inf4);
        tv_inf5 = findViewById(R.id.tv_inf5);
        tv_inf6 = findViewById(R.id.tv_inf6);
        tv_inf7 = findViewById(R.id.tv_inf7);
        tv_inf8 = findViewById(R.id.tv_inf8);
        tv_inf9 = findViewById(R.id.tv_inf9);
        tv_inf10 = findViewById(R.id.tv_inf10);
        tv_inf11 = findViewById(R.id.tv_inf11);
        tv_img = findViewById(R.id.tv_img);

        cb_inf1 = findViewById(R.id.cb_inf1);
        cb_inf2 = findViewById(R.id.cb_inf2);
        cb_inf3 = findViewById(R.id.cb_inf3);
        cb_inf4 = findViewById(R.id.cb_inf4);
        cb_inf5 = findViewById(R.id.cb_inf5);
        cb_inf6 = findViewById(R.id.cb_inf6);
        cb_inf7 = findViewById(R.id.cb_inf7);
        cb_inf8 = findViewById(R.id.cb_inf8);
        cb_inf9 = findViewById(R.id.cb_inf9);
        cb_inf10 = findViewById(R.id.cb_inf10);
        cb_inf11 = findViewById(R.id.cb_inf11);
        cb_img = findViewById(R.id.cb_img);

        // Only the eleven field boxes get the limit listener, so cb_img can be ticked regardless
        // of the count. Because the listener is attached before initData ticks boxes, restoring a
        // stored list with more than five field keys unticks the sixth box as it is ticked and
        // shows the tip.
        cb_inf1.setOnCheckedChangeListener(listener);
        cb_inf2.setOnCheckedChangeListener(listener);
        cb_inf3.setOnCheckedChangeListener(listener);
        cb_inf4.setOnCheckedChangeListener(listener);
        cb_inf5.setOnCheckedChangeListener(listener);
        cb_inf6.setOnCheckedChangeListener(listener);
        cb_inf7.setOnCheckedChangeListener(listener);
        cb_inf8.setOnCheckedChangeListener(listener);
        cb_inf9.setOnCheckedChangeListener(listener);
        cb_inf10.setOnCheckedChangeListener(listener);
        cb_inf11.setOnCheckedChangeListener(listener);

        tv_permission1 = findViewById(R.id.tv_permission1);
        tv_permission2 = findViewById(R.id.tv_permission2);
        tv_permission3 = findViewById(R.id.tv_permission3);
        tv_permission4 = findViewById(R.id.tv_permission4);
        tv_permission5 = findViewById(R.id.tv_permission5);
        tv_permission6 = findViewById(R.id.tv_permission6);
        tv_permission7 = findViewById(R.id.tv_permission7);
        tv_permission8 = findViewById(R.id.tv_permission8);
        tv_permission9 = findViewById(R.id.tv_permission9);
        tv_permission10 = findViewById(R.id.tv_permission10);
        tv_permission11 = findViewById(R.id.tv_permission11);
        tv_permission_img = findViewById(R.id.tv_permission_img);
    }

    private void initData() {
        // The name list needs at least eleven entries; a shorter list makes get throw
        // IndexOutOfBoundsException.
        HeaderEntity headerEntity = HeaderUtil.getJBZL(mContext);
        ArrayList<String> name = headerEntity.getName();
        tv_inf1.setText(name.get(0));
        tv_inf2.setText(name.get(1));
        tv_inf3.setText(name.get(2));
        tv_inf4.setText(name.get(3));
        tv_inf5.setText(name.get(4));
        tv_inf6.setText(name.get(5));
        tv_inf7.setText(name.get(6));
        tv_inf8.setText(name.get(7));
        tv_inf9.setText(name.get(8));
        tv_inf10.setText(name.get(9));
        tv_inf11.setText(name.get(10));

        // Each key sets its box both ways, so every box ends up matching the stored list, whatever
        // its state in the layout.
        showList = MXShowUtil.get(mContext);
        if (showList.contains("INF1")) {
            cb_inf1.setChecked(true);
        } else {
            cb_inf1.setChecked(false);
        }
        if (showList.contains("INF2")) {
            cb_inf2.setChecked(true);
        } else {
            cb_inf2.setChecked(false);
        }
        if (showList.contains("INF3")) {
            cb_inf3.setChecked(true);
        } else {
            cb_inf3.setChecked(false);
        }
        if (showList.contains("INF4")) {
            cb_inf4.setChecked(true);
        } else {
            cb_inf4.setChecked(false);
        }
        if (showList.contains("INF5")) {
            cb_inf5.setChecked(true);
        } else {
            cb_inf5.setChecked(false);
        }
        if (showList.contains("INF6")) {
            cb_inf6.setChecked(true);
        } else {
            cb_inf6.setChecked(false);
        }
        if (showList.contains("INF7")) {
            cb_inf7.setChecked(true);
        } else {
            cb_inf7.setChecked(false);
        }
        if (showList.contains("INF8")) {
            cb_inf8.setChecked(true);
        } else {
            cb_inf8.setChecked(false);
        }
        if (showList.contains("INF9")) {
            cb_inf9.setChecked(true);
        } else {
            cb_inf9.setChecked(false);
        }
        if (showList.contains("INF10")) {
            cb_inf10.setChecked(true);
        } else {
            cb_inf10.setChecked(false);
        }
        if (showList.contains("INF11")) {
            cb_inf11.setChecked(true);
        } else {
            cb_inf11.setChecked(false);
        }
        if (showList.contains("IMG")) {
            cb_img.setChecked(true);
        } else {
            cb_img.setChecked(false);
        }
        //子管理员权限
        SharedPreferences spf = getSharedPreferences("childAccount", Context.MODE_PRIVATE);
        // Markers 1 and 2 are hidden without any check. The others are hidden when their key is
        // true or missing, because the default is true; only a stored false leaves a marker
        // visible.
        tv_permission1.setVisibility(View.INVISIBLE);
        tv_permission2.setVisibility(View.INVISIBLE);
        if (spf.getBoolean("INF3", true)) {
            tv_permission3.setVisibility(View.INVISIBLE);
        }
        if (spf.getBoolean("INF4", true)) {
            tv_permission4.setVisibility(View.INVISIBLE);
        }
        if (spf.getBoolean("INF5", true)) {
            tv_permission5.setVisibility(View.INVISIBLE);
        }
        if (spf.getBoolean("INF6", true)) {
            tv_permission6.setVisibility(View.INVISIBLE);
        }
        if (spf.getBoolean("INF7", true)) {
            tv_permission7.setVisibility(View.INVISIBLE);
        }
        if (spf.getBoolean("INF8", true)) {
            tv_permission8.setVisibility(View.INVISIBLE);
        }
        if (spf.getBoolean("INF9", true)) {
            tv_permission9.setVisibility(View.INVISIBLE);
        }
        if (spf.getBoolean("INF10", true)) {
            tv_permission10.setVisibility(View.INVISIBLE);
        }
        if (spf.getBoolean("INF11", true)) {
            tv_permission11.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the key list from the box states in the fixed order INF1 to INF11, then IMG, and
     * passes it to MXShowUtil.save. For example, with only cb_inf2 and cb_img ticked, the saved
     * list is ["INF2", "IMG"].
     */
    private void saveData() {
        ArrayList<String> list = new ArrayList<>();
        if (cb_inf1.isChecked()) {
            list.add("INF1");
        }
        if (cb_inf2.isChecked()) {
            list.add("INF2");
        }
        if (cb_inf3.isChecked()) {
            list.add("INF3");
        }
        if (cb_inf4.isChecked()) {
            list.add("INF4");
        }
        if (cb_inf5.isChecked()) {
            list.add("INF5");
        }
        if (cb_inf6.isChecked()) {
            list.add("INF6");
        }
        if (cb_inf7.isChecked()) {
            list.add("INF7");
        }
        if (cb_inf8.isChecked()) {
            list.add("INF8");
        }
        if (cb_inf9.isChecked()) {
            list.add("INF9");
        }
        if (cb_inf10.isChecked()) {
            list.add("INF10");
        }
        if (cb_inf11.isChecked()) {
            list.add("INF11");
        }
        if (cb_img.isChecked()) {
            list.add("IMG");

        }
        MXShowUtil.save(mContext, list);
    }

    /**
     * Saves and finishes here without calling super, so the back key takes the same path as the
     * title bar button.
     */
    @Override
    public void onBackPressed() {
        saveData();
        // The caller gets RESULT_OK on every exit, even when no box changed.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * onStop and onDestroy only delegate to the superclass.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Counts all eleven field boxes again on each change instead of keeping a running total, so
     * the count cannot drift from the views; cb_img is not counted.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ArrayList<String> list = new ArrayList<>();
            if (cb_inf1.isChecked()) {
                list.add("INF1");
            }
            if (cb_inf2.isChecked()) {
                list.add("INF2");
            }
            if (cb_inf3.isChecked()) {
                list.add("INF3");
            }
            if (cb_inf4.isChecked()) {
                list.add("INF4");
            }
            if (cb_inf5.isChecked()) {
                list.add("INF5");
            }
            if (cb_inf6.isChecked()) {
                list.add("INF6");
            }
            if (cb_inf7.isChecked()) {
                list.add("INF7");
            }
            if (cb_inf8.isChecked()) {
                list.add("INF8");
            }
            if (cb_inf9.isChecked()) {
                list.add("INF9");
            }
            if (cb_inf10.isChecked()) {
                list.add("INF10");
            }
            if (cb_inf11.isChecked()) {
                list.add("INF11");
            }
            // Over five ticked means the change just made pushed the count to six, so that box is
            // unticked. For example, with five boxes ticked, ticking a sixth gives a size of 6;
            // unticking it calls this listener again with a count of 5, which does nothing, so the
            // rollback does not loop.
            if (list.size() > 5) {
                // Looks the changed box up again by the id of buttonView before unticking it.
                CheckBox checkBox = findViewById(buttonView.getId());
                checkBox.setChecked(false);
                // The tip string is shown only when a box is rolled back, not when a box is
                // unticked normally.
                Toast.makeText(mContext, R.string.mx_show_tip, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the back button id is handled; any other view that uses this listener is ignored.
        switch (v.getId()) {
            case R.id.ibtn_back:
                // Saves before finish, following the same order as onBackPressed, so the choice is
                // stored before the activity closes.
                saveData();
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
}
