/*
 * Lets the user choose, for one record category read from the fragment arguments, which field goes
 * into each of sixteen export columns, and keeps that choice in the EXP table. onCreateView binds
 * the sixteen spinners and builds one option list that all of them share. It then restores the
 * stored layout or, when EXP is empty, seeds a default row and applies the category's defaults.
 * onPause writes the current selections back as a comma-separated line in the category's own
 * column. Each stored number is the spinner position minus one, so the leading blank option is
 * saved as -1 and a stored 0 selects position 1.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;

import java.util.ArrayList;

/**
 * The layout for each category is stored as one string of sixteen integers. initExportSet,
 * saveData and the default button all use the same offset of one between option position and
 * stored value.
 */
public class TabEXPSetFragment extends Fragment
{
    private static final String TAG = "TabEXPSetFragment";

    /**
     * Host activity captured in onAttach. It is the context for the database helper and the
     * spinner adapter, so it must be set before the init methods run.
     */
    private Activity mActivity;
    /**
     * Spinners sp_sx1 to sp_sx16 stand for export columns one to sixteen in order, and their
     * positions map to the sixteen comma-separated values of the stored line.
     */
    private Spinner sp_sx1 = null;
    private Spinner sp_sx2 = null;
    private Spinner sp_sx3 = null;
    private Spinner sp_sx4 = null;
    private Spinner sp_sx5 = null;
    private Spinner sp_sx6 = null;
    private Spinner sp_sx7 = null;
    private Spinner sp_sx8 = null;
    private Spinner sp_sx9 = null;
    private Spinner sp_sx10 = null;
    private Spinner sp_sx11 = null;
    private Spinner sp_sx12 = null;
    private Spinner sp_sx13 = null;
    private Spinner sp_sx14 = null;
    private Spinner sp_sx15 = null;
    private Spinner sp_sx16 = null;
    /**
     * One adapter over tatialdata is shared by all sixteen spinners, so every column offers the
     * same options while each spinner keeps its own selection.
     */
    private ArrayAdapter<String> sxAdapter = null;
    /**
     * Record category key from the arguments. It selects the label set, the EXP column that is
     * read and written, and the default layout.
     */
    private String category = "";
    private String[] tatial;
    /**
     * Option list behind the adapter. Position 0 is a blank entry, followed by the category labels
     * and then the field titles.
     */
    private ArrayList<String> tatialdata = null;
    private Button btn_default;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The init calls must run in this order. Spinners must exist before adapters are set,
        // tatialdata must be filled before the adapter is built, and selections only take effect
        // once the spinners have their adapter.
        View view = inflater.inflate(R.layout.fragment_tab_expset, container, false);
        initView(view, savedInstanceState);
        initData();
        initSpinnerAdapter();
        initExportSet();
        return view;
    }

    /**
     * Uses the Activity overload of onAttach to keep the host. Attach comes before onCreateView in
     * the fragment lifecycle, so mActivity is set when the init methods use it.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }

    private void initView(View view, Bundle savedInstanceState)
    {
        sp_sx1 = view.findViewById(R.id.sp_sx1);
        sp_sx2 = view.findViewById(R.id.sp_sx2);
        sp_sx3 = view.findViewById(R.id.sp_sx3);
        sp_sx4 = view.findViewById(R.id.sp_sx4);
        sp_sx5 = view.findViewById(R.id.sp_sx5);
        sp_sx6 = view.findViewById(R.id.sp_sx6);
        sp_sx7 = view.findViewById(R.id.sp_sx7);
        sp_sx8 = view.findViewById(R.id.sp_sx8);
        sp_sx9 = view.findViewById(R.id.sp_sx9);
        sp_sx10 = view.findViewById(R.id.sp_sx10);
        sp_sx11 = view.findViewById(R.id.sp_sx11);
        sp_sx12 = view.findViewById(R.id.sp_sx12);
        sp_sx13 = view.findViewById(R.id.sp_sx13);
        sp_sx14 = view.findViewById(R.id.sp_sx14);
        sp_sx15 = view.findViewById(R.id.sp_sx15);
        sp_sx16 = view.findViewById(R.id.sp_sx16);

        btn_default = view.findViewById(R.id.btn_default);

        // defaultClickListener is set by a field initializer, so it already holds its listener
        // when the view is inflated and is not null here.
        btn_default.setOnClickListener(defaultClickListener);

    }

    /**
     * Builds tatialdata from the category labels followed by field titles from the database, or by
     * fixed zl_INF strings when there are no titles.
     */
    private void initData()
    {
        // Reads the key passed in the fragment arguments. The equals calls below need it to be
        // non-null.
        category = getArguments().getString("category");
        Log.i(TAG, "type:" + category);

        // Only the size and order of the returned titles matter here, since they extend the option
        // list.
        ArrayList<String> title = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME).serarchJBZLTitle();
        tatialdata = new ArrayList<String>();
        // This blank first entry is what a stored -1 selects, which lets a column be left empty.
        tatialdata.add("");
        // Each category adds its own labels in a fixed order. Stored values index into this list,
        // so reordering or inserting labels shifts what saved layouts point to. For example, RK
        // puts BAR at position 1 (stored 0) and BZ1 at position 8 (stored 7).
        if (category.equals("RK"))
        {
            tatialdata.add(getString(R.string.rk_BAR));
            tatialdata.add(getString(R.string.rk_NUM));
            tatialdata.add(getString(R.string.rk_DH));
            tatialdata.add(getString(R.string.rk_CK));
            tatialdata.add(getString(R.string.rk_YGBH));
            tatialdata.add(getString(R.string.rk_TIME));
            tatialdata.add(getString(R.string.rk_BZ2));
            tatialdata.add(getString(R.string.rk_BZ1));
        }
        else if (category.equals("CK"))
        {
            tatialdata.add(getString(R.string.ck_BAR));
            tatialdata.add(getString(R.string.ck_NUM));
            tatialdata.add(getString(R.string.ck_DH));
            tatialdata.add(getString(R.string.ck_CK));
            tatialdata.add(getString(R.string.ck_YGBH));
            tatialdata.add(getString(R.string.ck_TIME));
            tatialdata.add(getString(R.string.ck_SJ));
            tatialdata.add(getString(R.string.ck_BZ1));

        }
        else if (category.equals("PD"))
        {
            tatialdata.add(getString(R.string.pd_BAR));
            tatialdata.add(getString(R.string.pd_NUM));
            tatialdata.add(getString(R.string.pd_DH));
            tatialdata.add(getString(R.string.pd_CK));
            tatialdata.add(getString(R.string.pd_YGBH));
            tatialdata.add(getString(R.string.pd_TIME));
        }
        else if (category.equals("DB"))
        {
            tatialdata.add(getString(R.string.db_BAR));
            tatialdata.add(getString(R.string.db_NUM));
            tatialdata.add(getString(R.string.db_DH));
            tatialdata.add(getString(R.string.db_FROM));
            tatialdata.add(getString(R.string.db_TO));
            tatialdata.add(getString(R.string.db_YGBH));
            tatialdata.add(getString(R.string.db_TIME));
        }
        else if (category.equals("KC"))
        {
            tatialdata.add(getString(R.string.kc_BAR));
            tatialdata.add(getString(R.string.kc_KCNUM));
            tatialdata.add(getString(R.string.kc_RKUNM));
            tatialdata.add(getString(R.string.kc_CKNUM));
            tatialdata.add(getString(R.string.kc_CK));
        }

        int size = 0;
        size = title.size();

        // When titles exist, the first title takes over position 1 in place of the first category
        // label, and the remaining titles follow after the labels. With RK and three titles A, B,
        // C, the list becomes blank, A, NUM, DH, CK, YGBH, TIME, BZ2, BZ1, B, C.
        if (size > 0)
        {
            tatial = title.toArray(new String[size]);
            tatialdata.set(1, tatial[0]);

            // Starts at 1 because tatial[0] was already placed by the set call above.
            for (int i = 1; i < tatial.length; i++)
            {
                tatialdata.add(tatial[i]);
            }
        }
        else
        {
            // Without titles, ten fixed strings are appended after the category labels. For RK
            // they fill positions 9 to 18, so the default RK value 14 selects position 15, which
            // is zl_INF8.
            tatialdata.add(getString(R.string.zl_INF2));
            tatialdata.add(getString(R.string.zl_INF3));
            tatialdata.add(getString(R.string.zl_INF4));
            tatialdata.add(getString(R.string.zl_INF5));

            tatialdata.add(getString(R.string.zl_INF6));
            tatialdata.add(getString(R.string.zl_INF7));
            tatialdata.add(getString(R.string.zl_INF8));
            tatialdata.add(getString(R.string.zl_INF9));
            tatialdata.add(getString(R.string.zl_INF10));
            tatialdata.add(getString(R.string.zl_INF11));

        }

    }

    private void initSpinnerAdapter()
    {
        // The adapter wraps tatialdata directly, so the list must be complete before this point.
        sxAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, tatialdata);
        sxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_sx1.setAdapter(sxAdapter);
        sp_sx2.setAdapter(sxAdapter);
        sp_sx3.setAdapter(sxAdapter);
        sp_sx4.setAdapter(sxAdapter);
        sp_sx5.setAdapter(sxAdapter);
        sp_sx6.setAdapter(sxAdapter);
        sp_sx7.setAdapter(sxAdapter);
        sp_sx8.setAdapter(sxAdapter);
        sp_sx9.setAdapter(sxAdapter);
        sp_sx10.setAdapter(sxAdapter);
        sp_sx11.setAdapter(sxAdapter);
        sp_sx12.setAdapter(sxAdapter);
        sp_sx13.setAdapter(sxAdapter);
        sp_sx14.setAdapter(sxAdapter);
        sp_sx15.setAdapter(sxAdapter);
        sp_sx16.setAdapter(sxAdapter);

    }

    /**
     * Restores the sixteen selections for the current category from the first EXP row. When the
     * table is empty, it instead creates that row with defaults for all five categories.
     */
    private void initExportSet()
    {

        SQLiteDatabase db = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME).getReadableDatabase();
        // The code uses only whether any row exists and the contents of the first row.
        Cursor cu = db.query("EXP", null, null, null, null, null, null);
        if (cu.getCount() == 0)
        {
            SQLiteDatabase dw = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME).getWritableDatabase();
            ContentValues va = new ContentValues();
            // Every layout has exactly sixteen values, one per spinner, with -1 marking a blank
            // column. These strings match the arrays in defaultClickListener for each category.
            va.put("expline", "0,6,14,1,3,2,5,7,-1,-1,-1,-1,-1,-1,-1,-1");
            va.put("expline_kc", "0,11,4,1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1");
            va.put("expline_ck", "0,6,14,1,3,2,5,7,-1,-1,-1,-1,-1,-1,-1,-1");
            va.put("expline_pd", "0,12,1,3,2,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1");
            va.put("expline_db", "0,13,1,3,4,2,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1");

            // Besides the layouts, the new row stores a tab separator, type TXT and head set to 1.
            va.put("sep", "\t");
            va.put("type", "TXT");
            va.put("head", "1");
            dw.insert("EXP", null, va);

            // These selections are applied first. For any of the five known categories, the
            // default button's handler below then overrides them, so they remain only for another
            // category.
            sp_sx1.setSelection(0);
            sp_sx2.setSelection(1);
            sp_sx3.setSelection(0);
            sp_sx4.setSelection(0);
            sp_sx5.setSelection(0);
            sp_sx6.setSelection(0);
            sp_sx7.setSelection(0);
            sp_sx8.setSelection(0);
            sp_sx9.setSelection(0);
            sp_sx10.setSelection(0);
            sp_sx11.setSelection(0);
            sp_sx12.setSelection(0);
            sp_sx13.setSelection(0);
            sp_sx14.setSelection(0);
            sp_sx15.setSelection(0);
            sp_sx16.setSelection(0);
            if (category.equals("RK") || category.equals("CK") || category.equals("PD") || category.equals("DB") || category.equals("KC"))
            {
                // Calls the listener directly rather than waiting for a click, so the defaults
                // apply on first run without user action.
                defaultClickListener.onClick(btn_default);
            }
        }
        else
        {
            // Only the first row is read, and its column for this category holds the saved line.
            cu.moveToFirst();
            String linedata = "";

            if (category.equals("RK"))
            {

                linedata = cu.getString(cu.getColumnIndex("expline")).toString().trim();
            }
            else if (category.equals("CK"))
            {

                linedata = cu.getString(cu.getColumnIndex("expline_ck")).toString().trim();
            }
            else if (category.equals("PD"))
            {
                linedata = cu.getString(cu.getColumnIndex("expline_pd")).toString().trim();

            }
            else if (category.equals("DB"))
            {
                linedata = cu.getString(cu.getColumnIndex("expline_db")).toString().trim();

            }
            else if (category.equals("KC"))
            {
                linedata = cu.getString(cu.getColumnIndex("expline_kc")).toString().trim();
            }


            System.out.println("读出来的:" + linedata);
            String[] buf = SYS.splitString(linedata, ",");
            try
            {
                sp_sx1.setSelection(Integer.parseInt(buf[0]) + 1);
                sp_sx2.setSelection(Integer.parseInt(buf[1]) + 1);
                sp_sx3.setSelection(Integer.parseInt(buf[2]) + 1);
                sp_sx4.setSelection(Integer.parseInt(buf[3]) + 1);
                sp_sx5.setSelection(Integer.parseInt(buf[4]) + 1);
                sp_sx6.setSelection(Integer.parseInt(buf[5]) + 1);
                sp_sx7.setSelection(Integer.parseInt(buf[6]) + 1);
                sp_sx8.setSelection(Integer.parseInt(buf[7]) + 1);
                sp_sx9.setSelection(Integer.parseInt(buf[8]) + 1);
                sp_sx10.setSelection(Integer.parseInt(buf[9]) + 1);
                sp_sx11.setSelection(Integer.parseInt(buf[10]) + 1);
                sp_sx12.setSelection(Integer.parseInt(buf[11]) + 1);
                sp_sx13.setSelection(Integer.parseInt(buf[12]) + 1);
                sp_sx14.setSelection(Integer.parseInt(buf[13]) + 1);
                sp_sx15.setSelection(Integer.parseInt(buf[14]) + 1);
                sp_sx16.setSelection(Integer.parseInt(buf[15]) + 1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        // Closing here covers both the empty-table and the stored-row paths.
        cu.close();

    }

    /**
     * Saves each time the fragment pauses, so the mapping is persisted whenever the fragment
     * leaves the foreground, with no separate save action.
     */
    @Override
    public void onPause()
    {
        Log.i(TAG, "onPause");
        saveData();
        super.onPause();
    }

    /**
     * Converts each spinner position back to its stored form by subtracting one, so the blank
     * entry saves as -1. It then writes the joined line into the current category's column only.
     */
    private void saveData()
    {
        int sx1 = sp_sx1.getSelectedItemPosition() - 1;
        int sx2 = sp_sx2.getSelectedItemPosition() - 1;
        int sx3 = sp_sx3.getSelectedItemPosition() - 1;
        int sx4 = sp_sx4.getSelectedItemPosition() - 1;
        int sx5 = sp_sx5.getSelectedItemPosition() - 1;
        int sx6 = sp_sx6.getSelectedItemPosition() - 1;
        int sx7 = sp_sx7.getSelectedItemPosition() - 1;
        int sx8 = sp_sx8.getSelectedItemPosition() - 1;
        int sx9 = sp_sx9.getSelectedItemPosition() - 1;
        int sx10 = sp_sx10.getSelectedItemPosition() - 1;
        int sx11 = sp_sx11.getSelectedItemPosition() - 1;
        int sx12 = sp_sx12.getSelectedItemPosition() - 1;
        int sx13 = sp_sx13.getSelectedItemPosition() - 1;
        int sx14 = sp_sx14.getSelectedItemPosition() - 1;
        int sx15 = sp_sx15.getSelectedItemPosition() - 1;
        int sx16 = sp_sx16.getSelectedItemPosition() - 1;


        SQLiteDatabase dw = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME).getWritableDatabase();

        ContentValues values = new ContentValues();
        if (category.equals("RK"))
        {
            values.put("expline", sx1 + "," + sx2 + "," + sx3 + "," + sx4 + "," + sx5 + "," + sx6 + "," + sx7 + "," + sx8 + "," + sx9 + "," + sx10 + "," + sx11 + "," + sx12 + "," + sx13 + "," + sx14 + "," + sx15 + "," + sx16);

        }
        else if (category.equals("CK"))
        {
            values.put("expline_ck", sx1 + "," + sx2 + "," + sx3 + "," + sx4 + "," + sx5 + "," + sx6 + "," + sx7 + "," + sx8 + "," + sx9 + "," + sx10 + "," + sx11 + "," + sx12 + "," + sx13 + "," + sx14 + "," + sx15 + "," + sx16);

        }
        else if (category.equals("PD"))
        {
            values.put("expline_pd", sx1 + "," + sx2 + "," + sx3 + "," + sx4 + "," + sx5 + "," + sx6 + "," + sx7 + "," + sx8 + "," + sx9 + "," + sx10 + "," + sx11 + "," + sx12 + "," + sx13 + "," + sx14 + "," + sx15 + "," + sx16);

        }
        else if (category.equals("DB"))
        {
            values.put("expline_db", sx1 + "," + sx2 + "," + sx3 + "," + sx4 + "," + sx5 + "," + sx6 + "," + sx7 + "," + sx8 + "," + sx9 + "," + sx10 + "," + sx11 + "," + sx12 + "," + sx13 + "," + sx14 + "," + sx15 + "," + sx16);

        }
        else if (category.equals("KC"))
        {
            values.put("expline_kc", sx1 + "," + sx2 + "," + sx3 + "," + sx4 + "," + sx5 + "," + sx6 + "," + sx7 + "," + sx8 + "," + sx9 + "," + sx10 + "," + sx11 + "," + sx12 + "," + sx13 + "," + sx14 + "," + sx15 + "," + sx16);

        }



        // Updates only the row whose BH is 1. The other categories' columns in that row are left
        // as they are because values holds just one column.
        String where = "BH = ? ";
        String[] whereValue = {"1"};

        dw.update("EXP", values, where, whereValue);
        System.out.println("保存成功" + category);
    }

    /**
     * Restores the built-in layout for the current category by selecting position value + 1 for
     * each default value. For example, KC's 0, 11, 4, 1 selects positions 1, 12, 5 and 2 and
     * leaves columns five to sixteen blank.
     */
    private View.OnClickListener defaultClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // RK and CK share the same defaults.
            int[] datas = null;

            if (category.equals("RK"))
            {

                datas = new int[]{0, 6, 14, 1, 3, 2, 5, 7, -1, -1, -1, -1, -1, -1, -1, -1};
            }
            else if (category.equals("CK"))
            {

                datas = new int[]{0, 6, 14, 1, 3, 2, 5, 7, -1, -1, -1, -1, -1, -1, -1, -1};
            }
            else if (category.equals("PD"))
            {
                datas = new int[]{0, 12, 1, 3, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

            }
            else if (category.equals("DB"))
            {
                datas = new int[]{0, 13, 1, 3, 4, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
            }
            else if (category.equals("KC"))
            {
                datas = new int[]{0, 11, 4, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
            }

            // These selections change only the UI. They reach the database on the next onPause,
            // through saveData.
            sp_sx1.setSelection(datas[0] + 1);
            sp_sx2.setSelection(datas[1] + 1);
            sp_sx3.setSelection(datas[2] + 1);
            sp_sx4.setSelection(datas[3] + 1);
            sp_sx5.setSelection(datas[4] + 1);
            sp_sx6.setSelection(datas[5] + 1);
            sp_sx7.setSelection(datas[6] + 1);
            sp_sx8.setSelection(datas[7] + 1);
            sp_sx9.setSelection(datas[8] + 1);
            sp_sx10.setSelection(datas[9] + 1);
            sp_sx11.setSelection(datas[10] + 1);
            sp_sx12.setSelection(datas[11] + 1);
            sp_sx13.setSelection(datas[12] + 1);
            sp_sx14.setSelection(datas[13] + 1);
            sp_sx15.setSelection(datas[14] + 1);
            sp_sx16.setSelection(datas[15] + 1);
        }
    };
}
