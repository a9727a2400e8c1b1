/*
 * Shows the detail rows of one stock document, chosen by TYPE (RK, CK, PD or DB), in a list with a
 * row count, a quantity total and, for RK and CK, an amount total. initData reads header labels,
 * hidden-field preferences, the gl unit-value column and the display list, then binds a
 * SimpleAdapter to data. A host calls refreshData with a document number, which starts a
 * GetDataTask. Its query method fills dataTemp and the totals on a background thread, and
 * onPostExecute copies them into data on the UI thread. Tapping a row, or matching a requested bh,
 * opens EditMxDialog with that row's fields; the delete button reports back through
 * TabMxOnCallback.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.PrintDao;
import com.example.jxc.entity.HeaderEntity;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.DoubleUtils;
import com.example.jxc.utils.HeaderUtil;
import com.example.jxc.utils.MXShowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Needs the FROM and TYPE arguments and a host Activity implementing TabMxOnCallback. refreshData
 * must be called after onCreateView, because the task touches views and the adapter built there.
 */
public class TabMXFragment extends Fragment {
    private static final String TAG = "TabMXFragment";

    /**
     * Host Activity captured in onAttach and used as the Context for the database helper, the
     * adapters, PrintDao and dialogs.
     */
    private Activity mActivity;

    /**
     * Set in onAttach; stays null when the host does not implement the interface, since the
     * ClassCastException is swallowed there.
     */
    TabMxOnCallback mCallback;

    // 定义一个回调接口
    public interface TabMxOnCallback {
        /**
         * Sent after a CK refresh completes, with the formatted amount total as the result string.
         */
        int REFRESH_SUCCESS = 1 ;
        /**
         * Sent when the user confirms the delete dialog, with the current dh as the result string.
         */
        int DELETE_DH = 2 ;

        /**
         * code is one of the constants above; result is an amount or a document number depending
         * on code.
         */
        void tabMxResult(int code, String result);
    }


    /**
     * Attribute keys such as "INF3" returned by MXShowUtil; a row's attribute text includes
     * INF3..INF11 only when the key is in this list.
     */
    private ArrayList showList;

    /**
     * Backing list of mAdapter, one map per row keyed by the strings used in the adapter's from
     * arrays. It is only replaced in onPostExecute, so the adapter never sees a half-built list.
     */
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();

    /**
     * Staging list filled by the query methods on the background thread, then copied into data and
     * cleared in onPostExecute.
     */
    private List<Map<String, String>> dataTemp = new ArrayList<Map<String, String>>();

    private SimpleAdapter mAdapter;

    /**
     * An AsyncTask can run only once, so refreshData builds a fresh instance for every refresh.
     */
    private GetDataTask mGetDataTask = new GetDataTask();

    /**
     * FROM argument; the value "MXDetailActivity" shows the delete button and makes row taps
     * require the MX_EDIT permission.
     */
    private String from = "";

    /**
     * TYPE argument; selects the table queried, the row layout, the gl setting and the fields
     * passed to the edit dialog.
     */
    private String type = "";

    /**
     * Document number filter set by refreshData; used in the SQL WHERE clause, passed to the edit
     * dialog and sent with DELETE_DH.
     */
    private String dh = "";

    /**
     * Row number (BH) whose edit dialog should open automatically after the next load; empty means
     * none.
     */
    private String bh = "";

    /**
     * Number of rows returned by the last query; 0 when nothing matched.
     */
    private int count = 0;

    /**
     * Sum of the rows' quantities from the last query, shown in tv_total.
     */
    private double total = 0;

    /**
     * Sum of the rows' quantity × gl-value subtotals; only RK and CK add to it, so it stays 0 for
     * PD and DB.
     */
    private double amount = 0;

    /**
     * Header labels from HeaderUtil, indexed like INFArray: [0] labels the barcode and [2]..[10]
     * label INF3..INF11, so tatial[gl] labels the gl column. The query methods read indexes up to
     * 10.
     */
    private String[] tatial = null;

    /**
     * Index into INFArray of the column whose value multiplies the quantity; -1 means no such
     * column, giving a gl value and subtotal of 0.
     */
    private int gl = -1;

    /**
     * Read from the "childAccount" preferences and defaulting to "01"; for "01" no field is
     * hidden.
     */
    private String userName;

    /**
     * Edit-dialog arguments built for the row matching bh during a query; onPostExecute opens the
     * dialog only when this is non-null.
     */
    private Bundle mArgs;

    /**
     * Fields whose visibility a non-"01" user can switch off in preferences; BAR and INF2 are not
     * listed, so they are never hidden this way.
     */
    private String[] INF = {"INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};
    /**
     * Subset of INF switched off for the current user; a field in here is left out of the
     * attribute text and cannot serve as the gl column.
     */
    private List<String> cmd_INFArray_NO = new ArrayList<>();

    private ListView mListView;
    private ProgressBar pb_wait;
    private TextView tv_count;
    private TextView tv_total;
    private TextView tv_amount;
    private TextView tv_amount_lable;
    private Button btn_hide_delete;

    /**
     * initView must run before initData, which sets listeners, visibility and the adapter on the
     * views found there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_mx, container, false);
        initView(rootView, savedInstanceState);
        initData();
        return rootView;
    }

    /**
     * Called before onCreateView, so mActivity and mCallback are ready when initData runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // 确保宿主Activity实现了回调接口
        try {
            mCallback = (TabMxOnCallback) activity;
        } catch (ClassCastException e) {
        }
    }

    /**
     * Only looks up views; the list shows the android:id/empty view whenever the adapter has no
     * rows.
     */
    private void initView(View rootView, Bundle savedInstanceState) {
        mListView = (ListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        // 设置空数据显示视图，id为android:id="@android:id/empty"
        mListView.setEmptyView(rootView.findViewById(android.R.id.empty));

        pb_wait = (ProgressBar) rootView.findViewById(R.id.pb_wait);
        tv_count = (TextView) rootView.findViewById(R.id.tv_count);
        tv_total = (TextView) rootView.findViewById(R.id.tv_total);
        tv_amount = (TextView) rootView.findViewById(R.id.tv_amount);
        tv_amount_lable = (TextView) rootView.findViewById(R.id.tv_amount_lable);

        btn_hide_delete = (Button) rootView.findViewById(R.id.btn_hide_delete);
    }

    /**
     * Order matters: labels and preferences first, then FROM and TYPE, then initGL (which needs
     * type), initSHOW, and finally the type-specific adapter.
     */
    private void initData() {
        HeaderEntity headerEntity = HeaderUtil.getJBZL(mActivity);
        tatial = headerEntity.getName().toArray(new String[headerEntity.getName().size()]);
        SharedPreferences spf = getActivity().getSharedPreferences("childAccount", Context.MODE_PRIVATE);
        userName = spf.getString("UserName", "01");
        // A preference missing for a field counts as true, so only fields explicitly set to false
        // are hidden.
        if (!userName.equals("01")) {
            for (int i = 0; i < INF.length; i++) {
                if (!(spf.getBoolean(INF[i], true)))
                    cmd_INFArray_NO.add(INF[i]);
            }
        }

        // Both FROM and TYPE must be present; a missing value becomes null and the equals calls
        // below throw.
        Bundle args = getArguments();
        from = args.getString("FROM");
        type = args.getString("TYPE");

        // dh is still its initial empty value here, since only refreshData sets it.
        Log.i(TAG, "type:" + type + " dh:" + dh);

        /*获取明细gl字段配置*/
        initGL();
        initSHOW();

        // Only the MXDetailActivity host gets the delete-document button; anywhere else it is
        // removed from the layout.
        if (from.equals("MXDetailActivity")) {
            btn_hide_delete.setVisibility(View.VISIBLE);
            btn_hide_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops before showing the confirmation when the user lacks MX_EDIT.
                    if (!SysApplication.getInstance().checkUser("MX_EDIT", true)) {
                        return;
                    }
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.sys_prompt)
                            .setMessage(R.string.mx_detail_delete_dh)
                            .setNegativeButton(R.string.sys_cancel, null)
                            .setPositiveButton(R.string.sys_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends whatever dh is at the moment of confirmation, which is
                                    // "" if refreshData has not run yet.
                                    mCallback.tabMxResult(TabMxOnCallback.DELETE_DH, dh);
                                }
                            })
                            .create().show();
                }
            });
        } else {
            btn_hide_delete.setVisibility(View.GONE);
        }


        // RK and CK share one layout and key set; key "5" (time) is stored in rows but not bound
        // here.
        if (type.equals("RK")) {
            mAdapter = new SimpleAdapter(mActivity, data, R.layout.item_mx_rk_detail
                    , new String[]{"0", "1", "2", "3", "4", "6", "7", "8"}
                    , new int[]{R.id.tv_item_zl_num, R.id.tv_item_zl_name, R.id.tv_item_zl_barcode, R.id.tv_item_ck
                    , R.id.tv_item_num, R.id.tv_gl, R.id.tv_gl_num, R.id.tv_xj});
            mListView.setOnItemClickListener(onItemClickListener);
        } else if (type.equals("CK")) {
            mAdapter = new SimpleAdapter(mActivity, data, R.layout.item_mx_rk_detail
                    , new String[]{"0", "1", "2", "3", "4", "6", "7", "8"}
                    , new int[]{R.id.tv_item_zl_num, R.id.tv_item_zl_name, R.id.tv_item_zl_barcode, R.id.tv_item_ck
                    , R.id.tv_item_num, R.id.tv_gl, R.id.tv_gl_num, R.id.tv_xj});
            mListView.setOnItemClickListener(onItemClickListener);
        } else if (type.equals("PD")) {
            tv_amount_lable.setVisibility(View.INVISIBLE);
            tv_amount.setVisibility(View.INVISIBLE);
            mAdapter = new SimpleAdapter(mActivity, data, R.layout.item_mx_pd_detail
                    , new String[]{"0", "1", "2", "3", "4", "5"}
                    , new int[]{R.id.tv_item_zl_num, R.id.tv_item_zl_name, R.id.tv_item_zl_barcode, R.id.tv_item_ck
                    , R.id.tv_item_num, R.id.tv_item_time});
            mListView.setOnItemClickListener(onItemClickListener);
        } else if (type.equals("DB")) {
            tv_amount_lable.setVisibility(View.INVISIBLE);
            tv_amount.setVisibility(View.INVISIBLE);
            mAdapter = new SimpleAdapter(mActivity, data, R.layout.item_mx_db_detail
                    , new String[]{"0", "1", "2", "3", "4", "5", "6"}
                    , new int[]{R.id.tv_item_zl_num, R.id.tv_item_zl_name, R.id.tv_item_zl_barcode, R.id.tv_item_ck1
                    , R.id.tv_item_num, R.id.tv_item_time, R.id.tv_item_ck2});
            mListView.setOnItemClickListener(onItemClickListener);
        }
        // For a type other than the four above, mAdapter stays null.
        mListView.setAdapter(mAdapter);
    }

    /**
     * 初始化gl参数
     */
    public void initGL() {
        // Only RK and CK have a gl setting; for PD and DB gl keeps its initial -1.
        if (type.equals("RK")) {
            PrintDao printDao = new PrintDao(mActivity);
            Map<String, Object> glRK = printDao.queryRKPrintSet();
            gl = -1;
            try {
                // A missing key, a non-string value or unparseable text throws and leaves gl at
                // -1.
                int glTemp = Integer.parseInt((String) glRK.get("gl"));
                // Example: "5" gives gl 5, i.e. INFArray[5] "INF6"; "11" equals INFArray.length
                // and "-2" is negative, so both give -1.
                gl = (glTemp < 0 || glTemp >= INFArray.length) ? -1 : glTemp;
            } catch (Exception e) {
            }
        } else if (type.equals("CK")) {
            PrintDao printDao = new PrintDao(mActivity);
            Map<String, Object> glCK = printDao.queryCKPrintSet();
            gl = -1;
            try {
                int glTemp = Integer.parseInt((String) glCK.get("gl"));
                gl = (glTemp < 0 || glTemp >= INFArray.length) ? -1 : glTemp;
            } catch (Exception e) {
            }
        }
        Log.i(TAG, "initGL：" + gl);
    }

    /**
     * Field initializers run at construction, so initGL can read this array even though it is
     * declared after that method.
     */
    String[] INFArray = {"BAR", "INF2", "INF3", "INF4", "INF5", "INF6", "INF7", "INF8", "INF9", "INF10", "INF11"};

    /**
     * 初始化商品属性
     */
    public void initSHOW() {
        // Read once in initData; later refreshes reuse the same list.
        showList = MXShowUtil.get(mActivity);
    }

    /**
     * Clears bh so the next load does not open an edit dialog automatically.
     */
    public void refreshData(String result) {
        try {
            // A null result throws here and the catch below swallows it, so no refresh starts.
            dh = result.toString().trim();
            bh = "";
            Log.i(TAG, "type:" + type + " dh:" + dh);
            // Nothing is loaded when either type or the trimmed document number is empty; the list
            // keeps its previous rows.
            if (!(TextUtils.isEmpty(type) || TextUtils.isEmpty(dh))) {
                // A cancelled task does not get onPostExecute, so only the newest task writes its
                // results into data.
                if ((mGetDataTask != null) && (mGetDataTask.getStatus() == AsyncTask.Status.RUNNING))
                    mGetDataTask.cancel(true);
                mGetDataTask = new GetDataTask();
                mGetDataTask.execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Like refreshData(String) but also asks for the edit dialog of row bhTemp to open once the
     * rows are loaded.
     */
    public void refreshData(String result, String bhTemp) {
        try {
            dh = result.toString().trim();
            bh = bhTemp;
            // Cleared so the dialog opens only if the new query actually finds a row whose BH
            // equals bh.
            mArgs = null;
            // A null bhTemp becomes "" so the later equals and isEmpty checks work.
            if (StringUtils.isEmpty(bh))
                bh = "";
            Log.i(TAG, "type:" + type + " dh:" + dh + " bh:" + bh);
            if (!(TextUtils.isEmpty(type) || TextUtils.isEmpty(dh))) {
                if ((mGetDataTask != null) && (mGetDataTask.getStatus() == AsyncTask.Status.RUNNING))
                    mGetDataTask.cancel(true);
                mGetDataTask = new GetDataTask();
                mGetDataTask.execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * doInBackground runs the query for type on a worker thread, while onPreExecute and
     * onPostExecute update views on the UI thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Skips the query if cancel was called before this worker started.
            if (isCancelled()) {
                return null;
            }
            try {
                // Each query method fills dataTemp, count, total, amount and possibly mArgs for
                // the current dh.
                if (type.equals("RK")) {
                    queryRKData(dh);
                } else if (type.equals("CK")) {
                    queryCKData(dh);
                } else if (type.equals("PD")) {
                    queryPDData(dh);
                } else if (type.equals("DB")) {
                    queryDBData(dh);
                }
            } catch (Exception e) {
                // An exception not caught inside a query method is only printed; onPostExecute
                // still shows whatever was collected.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shows the spinner, disables the list and zeroes the totals while the query runs.
            pb_wait.setVisibility(View.VISIBLE);
            mListView.setEnabled(false);
            mListView.setFocusableInTouchMode(false);
            tv_count.setText("0");
            tv_total.setText("0.00");
            tv_amount.setText("0.00");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            pb_wait.setVisibility(View.INVISIBLE);
            // Copy, not reassign: the adapter holds a reference to this same list object.
            data.clear();
            data.addAll(dataTemp);
            // Emptied here so rows from this load do not carry into the next one.
            dataTemp.clear();
            mAdapter.notifyDataSetChanged();
            mListView.setEnabled(true);
            mListView.setFocusableInTouchMode(false);
            // count comes from cursor.getCount(); total and amount are the sums built row by row.
            tv_count.setText("" + count);
            tv_total.setText(DecimalFormatUtil.getDecimal2(total));
            tv_amount.setText(DecimalFormatUtil.getDecimal4(amount));
            // Only CK reports its amount to the host, using the same getDecimal4 formatting as
            // tv_amount.
            if(type.equals("CK")){
                mCallback.tabMxResult(TabMxOnCallback.REFRESH_SUCCESS, DecimalFormatUtil.getDecimal4(amount));
            }
            Log.i(TAG, "自动编辑明细：" + bh);
            // Needs both a requested bh and a matching row found by the query; either missing
            // means no dialog.
            if (!StringUtils.isEmpty(bh) && mArgs != null) {
                // The auto-opened dialog also needs the MX_EDIT permission.
                if (SysApplication.getInstance().checkUser("MX_EDIT", true)) {
                    Log.i(TAG, "自动编辑明细：" + bh);
                    EditMxDialog dialog = new EditMxDialog();
                    dialog.setArguments(mArgs);
                    dialog.show(getFragmentManager(), "dialog_fragment");
                }
            }
            super.onPostExecute(result);
        }
    }


    /**
     * 明细ListView item点击响应
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        //parent  被点击的ListView
        //view  代表的是 当前我们点击的item的 这个整体就是item
        //position  点击的位置
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Outside MXDetailActivity any tap opens the edit dialog; inside it, the user must
            // also have MX_EDIT.
            if (from.equals("MXDetailActivity") && !SysApplication.getInstance().checkUser("MX_EDIT", true))
                return;

            // position indexes data directly, which stays in step with the list because the
            // adapter is backed by data.
            Map<String, String> mItem = data.get(position);
            Bundle args = new Bundle();
            // The argument keys per type are the same ones the query methods put into mArgs, so a
            // tap and an automatic open give the dialog identical input.
            if (type.equals("RK")) {
                args.putString("bh", mItem.get("bh"));
                args.putString("type", type);
                args.putString("dh", dh);
                args.putString("name", mItem.get("1"));
                args.putString("barcode", mItem.get("-1"));
                args.putString("time", mItem.get("5"));
                args.putString("ck1", mItem.get("3"));
                args.putString("num", mItem.get("4"));
                args.putString("gys", mItem.get("gys"));
                args.putString("jj", mItem.get("jj"));
                args.putString("yg", mItem.get("yg"));
            } else if (type.equals("CK")) {
                args.putString("bh", mItem.get("bh"));
                args.putString("type", type);
                args.putString("dh", dh);
                args.putString("name", mItem.get("1"));
                args.putString("barcode", mItem.get("-1"));
                args.putString("time", mItem.get("5"));
                args.putString("ck1", mItem.get("3"));
                args.putString("num", mItem.get("4"));
                args.putString("kh", mItem.get("9"));
                args.putString("sj", mItem.get("10"));
                args.putString("yg", mItem.get("yg"));
            } else if (type.equals("PD")) {
                args.putString("bh", mItem.get("bh"));
                args.putString("type", type);
                args.putString("dh", dh);
                args.putString("name", mItem.get("1"));
                args.putString("barcode", mItem.get("-1"));
                args.putString("time", mItem.get("5"));
                args.putString("ck1", mItem.get("3"));
                args.putString("num", mItem.get("4"));
                args.putString("yg", mItem.get("yg"));
            } else if (type.equals("DB")) {
                args.putString("bh", mItem.get("bh"));
                args.putString("type", type);
                args.putString("dh", dh);
                args.putString("name", mItem.get("1"));
                args.putString("barcode", mItem.get("-1"));
                args.putString("time", mItem.get("5"));
                args.putString("ck1", mItem.get("3"));
                args.putString("num", mItem.get("4"));
                args.putString("ck2", mItem.get("6"));
                args.putString("yg", mItem.get("yg"));
            }

            // A new dialog per tap, shown under the tag "dialog_fragment".
            EditMxDialog dialog = new EditMxDialog();
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "dialog_fragment");
        }
    };

    /**
     * Runs on the worker thread; builds one map per row of RK for dh, sums quantity and subtotal,
     * and records mArgs for the row matching bh.
     */
    private void queryRKData(String dh) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        // Reset before querying, so an empty or failing query leaves zero totals and no rows.
        dataTemp.clear();
        count = 0;
        total = 0;
        amount = 0;
        try {
            // LEFT JOIN keeps a row whose barcode has no JBZL entry, its INF columns being null.
            // BH desc lists the newest rows first, so sequence number 1 goes to the highest BH.
            String sql = "select RK.*,JBZL.INF2,JBZL.INF3,JBZL.INF4,JBZL.INF5,JBZL.INF6,JBZL.INF7,JBZL.INF8  ,JBZL.INF9,JBZL.INF10,JBZL.INF11 from RK LEFT JOIN JBZL ON RK.BAR = JBZL.INF1 where DH =? order by BH desc";
            cursor = db.rawQuery(sql, new String[]{dh});
            // With no rows count stays 0; the finally block still closes the cursor.
            if (cursor.getCount() == 0) {
                Log.i(TAG, "NO DATA");
                return;
            }
            count = cursor.getCount();
            int num = 1;
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                Log.i(TAG, "BH" + cursor.getInt(cursor.getColumnIndex("BH")));
                map.put("bh", cursor.getInt(cursor.getColumnIndex("BH")) + "");
                map.put("-1", cursor.getString(cursor.getColumnIndex("BAR")).toString());
                // Display sequence 1, 2, 3… in query order, separate from the BH key stored under
                // "bh".
                map.put("0", "" + (num++)); // 序号
                map.put("1", cursor.getString(cursor.getColumnIndex("INF2")) == null ? "" : cursor.getString(cursor.getColumnIndex("INF2")));
                StringBuffer sb = new StringBuffer();
                // The attribute text always starts with the barcode line; then one "label:value"
                // line per shown and not hidden INF3..INF11 field.
                sb.append(tatial[0] + ":" + cursor.getString(cursor.getColumnIndex("BAR")).toString() + "\n");
                if (showList.contains("INF3") && !cmd_INFArray_NO.contains("INF3")) {
                    sb.append(tatial[2].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF3"))) + "\n");
                }
                if (showList.contains("INF4") && !cmd_INFArray_NO.contains("INF4")) {
                    sb.append(tatial[3].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF4"))) + "\n");
                }
                if (showList.contains("INF5") && !cmd_INFArray_NO.contains("INF5")) {
                    sb.append(tatial[4].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF5"))) + "\n");
                }
                if (showList.contains("INF6") && !cmd_INFArray_NO.contains("INF6")) {
                    sb.append(tatial[5].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF6"))) + "\n");
                }
                if (showList.contains("INF7") && !cmd_INFArray_NO.contains("INF7")) {
                    sb.append(tatial[6].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF7"))) + "\n");
                }
                if (showList.contains("INF8") && !cmd_INFArray_NO.contains("INF8")) {
                    sb.append(tatial[7].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF8"))) + "\n");
                }
                if (showList.contains("INF9") && !cmd_INFArray_NO.contains("INF9")) {
                    sb.append(tatial[8].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF9"))) + "\n");
                }
                if (showList.contains("INF10") && !cmd_INFArray_NO.contains("INF10")) {
                    sb.append(tatial[9].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF10"))) + "\n");
                }
                if (showList.contains("INF11") && !cmd_INFArray_NO.contains("INF11")) {
                    sb.append(tatial[10].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF11"))) + "\n");
                }
                // trim drops the newline after the last line.
                map.put("2", sb.toString().trim());    // 商品属性
                map.put("3", cursor.getString(cursor.getColumnIndex("CK")).toString()); // 仓库
                map.put("5", cursor.getString(cursor.getColumnIndex("TIME")).toString()); // 时间
                // 业务员
                map.put("yg", cursor.getString(cursor.getColumnIndex("YGBH")).toString());
                // Both default to 0, so a parse failure leaves the values reached so far; example:
                // NUM "abc" gives quantity 0 and subtotal 0.
                double numTemp = 0;
                double glnum = 0;
                try {
                    numTemp = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")).toString());
                    // The gl column counts only if set and not hidden for this user; otherwise the
                    // gl value is 0.
                    if (gl > -1 && !cmd_INFArray_NO.contains(INFArray[gl])) {
                        // gl 5 is INFArray[5] "INF6"; a row's own BZ2 value replaces it when BZ2
                        // is not null, the same choice made for jj below.
                        if (gl == 5) {
                            if (cursor.getString(cursor.getColumnIndex("BZ2")) == null) {
                                glnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex(INFArray[gl])));
                            } else {
                                glnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("BZ2")));
                            }
                        } else {
                            glnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex(INFArray[gl])));
                        }
                    } else {
                        glnum = 0;
                    }
                } catch (Exception e) {
                }
                // Subtotal = quantity × gl value; example: NUM 3 and gl value 2.5 give 7.5, which
                // is added to amount.
                double sum = DoubleUtils.mul(numTemp, glnum);
                map.put("4", DecimalFormatUtil.getDecimal2(numTemp)); // 数量
                // Label shown next to the gl value; "--:" when no gl column applies.
                if (gl > -1 && !cmd_INFArray_NO.contains(INFArray[gl])) {
                    map.put("6", tatial[gl] + ":"); // gl
                } else {
                    map.put("6", "--:"); // gl
                }
                map.put("7", DecimalFormatUtil.getDecimal4(glnum));   //gl_条数
                map.put("8", DecimalFormatUtil.getDecimal4(sum));   //小计
                // 供应商
                map.put("gys", cursor.getString(cursor.getColumnIndex("BZ1")) == null ? "" : cursor.getString(cursor.getColumnIndex("BZ1")).toString());
                // 进价
                String jj = "0.00";
                // Purchase price from BZ2 when present, otherwise from the joined INF6; a parse
                // failure keeps "0.00".
                try {
                    if (cursor.getString(cursor.getColumnIndex("BZ2")) == null) {
                        jj = DecimalFormatUtil.getDecimal4(Double.parseDouble(cursor.getString(cursor.getColumnIndex("INF6")).toString()));
                    } else {
                        jj = DecimalFormatUtil.getDecimal4(Double.parseDouble(cursor.getString(cursor.getColumnIndex("BZ2")).toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.put("jj", jj);

                //统计合计、金额

                total = DoubleUtils.sum(total, numTemp);
                // Example: subtotals 7.5 and 4 give amount 11.5, which onPostExecute formats into
                // tv_amount.
                amount = DoubleUtils.sum(amount, sum);
                dataTemp.add(map);

                // When several rows share a BH, the last one read wins, because mArgs is replaced
                // on each match.
                if (!StringUtils.isEmpty(bh)) {
                    if (bh.equals("" + (cursor.getInt(cursor.getColumnIndex("BH"))) + "")) {
                        mArgs = new Bundle();
                        mArgs.putString("bh", map.get("bh"));
                        mArgs.putString("type", type);
                        mArgs.putString("dh", dh);
                        mArgs.putString("name", map.get("1"));
                        mArgs.putString("barcode", map.get("-1"));
                        mArgs.putString("time", map.get("5"));
                        mArgs.putString("ck1", map.get("3"));
                        mArgs.putString("num", map.get("4"));
                        mArgs.putString("gys", map.get("gys"));
                        mArgs.putString("jj", map.get("jj"));
                        mArgs.putString("yg", map.get("yg"));
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop; the rows already added to dataTemp and the partial
            // totals are kept.
            e.printStackTrace();
        } finally {
            // Runs on the early return as well, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same flow as queryRKData over the CK table, with customer and selling price in place of
     * supplier and purchase price.
     */
    private void queryCKData(String dh) {

        SQLiteDatabase db = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        dataTemp.clear();
        count = 0;
        total = 0;
        amount = 0;
        try {
            // Same join and ordering as the RK query, over CK.
            String sql = "select CK.*,JBZL.INF2,JBZL.INF3,JBZL.INF4,JBZL.INF5,JBZL.INF6,JBZL.INF7,JBZL.INF8  ,JBZL.INF9,JBZL.INF10,JBZL.INF11 from CK LEFT JOIN JBZL ON CK.BAR = JBZL.INF1 where DH =? order by BH desc";
            cursor = db.rawQuery(sql, new String[]{dh});
            if (cursor.getCount() == 0) {
                Log.i(TAG, "NO DATA");
                return;
            }
            count = cursor.getCount();
            int num = 1;
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("bh", cursor.getInt(cursor.getColumnIndex("BH")) + "");
                map.put("-1", cursor.getString(cursor.getColumnIndex("BAR")).toString());
                map.put("0", (num++) + ""); // 序号
                map.put("1", cursor.getString(cursor.getColumnIndex("INF2")) == null ? "" : cursor.getString(cursor.getColumnIndex("INF2")));
                StringBuffer sb = new StringBuffer();
                sb.append(tatial[0] + ":" + cursor.getString(cursor.getColumnIndex("BAR")).toString() + "\n");
                if (showList.contains("INF3") && !cmd_INFArray_NO.contains("INF3")) {
                    sb.append(tatial[2].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF3"))) + "\n");
                }
                if (showList.contains("INF4") && !cmd_INFArray_NO.contains("INF4")) {
                    sb.append(tatial[3].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF4"))) + "\n");
                }
                if (showList.contains("INF5") && !cmd_INFArray_NO.contains("INF5")) {
                    sb.append(tatial[4].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF5"))) + "\n");
                }
                if (showList.contains("INF6") && !cmd_INFArray_NO.contains("INF6")) {
                    sb.append(tatial[5].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF6"))) + "\n");
                }
                if (showList.contains("INF7") && !cmd_INFArray_NO.contains("INF7")) {
                    sb.append(tatial[6].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF7"))) + "\n");
                }
                if (showList.contains("INF8") && !cmd_INFArray_NO.contains("INF8")) {
                    sb.append(tatial[7].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF8"))) + "\n");
                }
                if (showList.contains("INF9") && !cmd_INFArray_NO.contains("INF9")) {
                    sb.append(tatial[8].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF9"))) + "\n");
                }
                if (showList.contains("INF10") && !cmd_INFArray_NO.contains("INF10")) {
                    sb.append(tatial[9].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF10"))) + "\n");
                }
                if (showList.contains("INF11") && !cmd_INFArray_NO.contains("INF11")) {
                    sb.append(tatial[10].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF11"))) + "\n");
                }
                map.put("2", sb.toString().trim());    // 商品属性
                map.put("3", cursor.getString(cursor.getColumnIndex("CK")).toString()); // 仓库
                map.put("5", cursor.getString(cursor.getColumnIndex("TIME")).toString()); // 时间
                // 业务员
                map.put("yg", cursor.getString(cursor.getColumnIndex("YGBH")).toString());

                double numTemp = 0;
                double glnum = 0;
                try {
                    numTemp = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")).toString());
                    if (gl > -1 && !cmd_INFArray_NO.contains(INFArray[gl])) {
                        // gl 6 is INFArray[6] "INF7"; for CK the row's own SJ column is used
                        // instead of the joined INF7.
                        if (gl == 6) {   //SJ
                            glnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex("SJ")));
                        } else {
                            glnum = Double.parseDouble(cursor.getString(cursor.getColumnIndex(INFArray[gl])));
                        }
                    } else {
                        glnum = 0;
                    }
                } catch (Exception e) {
                }
                // Subtotal = quantity × gl value; example: NUM 4 and SJ 2.5 give 10.
                double sum = DoubleUtils.mul(numTemp, glnum);
                map.put("4", DecimalFormatUtil.getDecimal2(numTemp)); // 数量
                if (gl > -1 && !cmd_INFArray_NO.contains(INFArray[gl])) {
                    map.put("6", tatial[gl] + ":"); // gl
                } else {
                    map.put("6", "--:"); // gl
                }
                map.put("7", DecimalFormatUtil.getDecimal4(glnum));   //gl_条数
                map.put("8", DecimalFormatUtil.getDecimal4(sum));   //小计
                // 客户
                map.put("9", cursor.getString(cursor.getColumnIndex("BZ1")) == null ? "" : cursor.getString(cursor.getColumnIndex("BZ1")).toString());
                // 售价
                String sj = "0";
                // Selling price from SJ; a null or unparseable value keeps "0".
                try {
                    sj = DecimalFormatUtil.getDecimal4(Double.parseDouble(cursor.getString(cursor.getColumnIndex("SJ")).toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stored under "10" so the edit dialog receives it as "sj".
                map.put("10", sj);

                //统计合计、金额
                total = DoubleUtils.sum(total, numTemp);
                amount = DoubleUtils.sum(amount, sum);
                dataTemp.add(map);

                if (!StringUtils.isEmpty(bh)) {
                    if (bh.equals("" + (cursor.getInt(cursor.getColumnIndex("BH"))) + "")) {
                        mArgs = new Bundle();
                        mArgs.putString("bh", map.get("bh"));
                        mArgs.putString("type", type);
                        mArgs.putString("dh", dh);
                        mArgs.putString("name", map.get("1"));
                        mArgs.putString("barcode", map.get("-1"));
                        mArgs.putString("time", map.get("5"));
                        mArgs.putString("ck1", map.get("3"));
                        mArgs.putString("num", map.get("4"));
                        mArgs.putString("kh", map.get("9"));
                        mArgs.putString("sj", map.get("10"));
                        mArgs.putString("yg", map.get("yg"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same flow over the PD table without any gl column, so amount stays 0 and only quantities are
     * summed.
     */
    private void queryPDData(String dh) {

        SQLiteDatabase db = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        dataTemp.clear();
        count = 0;
        total = 0;
        amount = 0;
        try {
            String sql = "select PD.*,JBZL.INF2,JBZL.INF3,JBZL.INF4,JBZL.INF5,JBZL.INF6,JBZL.INF7,JBZL.INF8  ,JBZL.INF9,JBZL.INF10,JBZL.INF11 from PD LEFT JOIN JBZL ON PD.BAR = JBZL.INF1 where DH =? order by BH desc";
            cursor = db.rawQuery(sql, new String[]{dh});
            if (cursor.getCount() == 0) {
                Log.i(TAG, "NO DATA");
                return;
            }
            count = cursor.getCount();
            int num = 1;
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("bh", cursor.getInt(cursor.getColumnIndex("BH")) + "");
                map.put("-1", cursor.getString(cursor.getColumnIndex("BAR")).toString());
                map.put("0", (num++) + ""); // 序号
                map.put("1", cursor.getString(cursor.getColumnIndex("INF2")) == null ? "" : cursor.getString(cursor.getColumnIndex("INF2")));
                StringBuffer sb = new StringBuffer();
                sb.append(tatial[0] + ":" + cursor.getString(cursor.getColumnIndex("BAR")).toString() + "\n");
                if (showList.contains("INF3") && !cmd_INFArray_NO.contains("INF3")) {
                    sb.append(tatial[2].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF3"))) + "\n");
                }
                if (showList.contains("INF4") && !cmd_INFArray_NO.contains("INF4")) {
                    sb.append(tatial[3].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF4"))) + "\n");
                }
                if (showList.contains("INF5") && !cmd_INFArray_NO.contains("INF5")) {
                    sb.append(tatial[4].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF5"))) + "\n");
                }
                if (showList.contains("INF6") && !cmd_INFArray_NO.contains("INF6")) {
                    sb.append(tatial[5].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF6"))) + "\n");
                }
                if (showList.contains("INF7") && !cmd_INFArray_NO.contains("INF7")) {
                    sb.append(tatial[6].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF7"))) + "\n");
                }
                if (showList.contains("INF8") && !cmd_INFArray_NO.contains("INF8")) {
                    sb.append(tatial[7].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF8"))) + "\n");
                }
                if (showList.contains("INF9") && !cmd_INFArray_NO.contains("INF9")) {
                    sb.append(tatial[8].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF9"))) + "\n");
                }
                if (showList.contains("INF10") && !cmd_INFArray_NO.contains("INF10")) {
                    sb.append(tatial[9].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF10"))) + "\n");
                }
                if (showList.contains("INF11") && !cmd_INFArray_NO.contains("INF11")) {
                    sb.append(tatial[10].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF11"))) + "\n");
                }
                map.put("2", sb.toString().trim());    // 商品属性
                map.put("3", cursor.getString(cursor.getColumnIndex("CK")).toString()); // 仓库
                // 业务员
                map.put("yg", cursor.getString(cursor.getColumnIndex("YGBH")).toString());
                // An unparseable NUM counts as 0 and still adds a row.
                double numTemp = 0;
                try {
                    numTemp = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")).toString());
                } catch (Exception e) {
                }

                map.put("4", DecimalFormatUtil.getDecimal2(numTemp)); // 数量
                total = DoubleUtils.sum(total, numTemp);
                // For PD, key "5" is bound to tv_item_time in the layout.
                map.put("5", cursor.getString(cursor.getColumnIndex("TIME")).toString()); // 时间
                dataTemp.add(map);

                if (!StringUtils.isEmpty(bh)) {
                    if (bh.equals("" + (cursor.getInt(cursor.getColumnIndex("BH"))) + "")) {
                        mArgs = new Bundle();
                        mArgs.putString("bh", map.get("bh"));
                        mArgs.putString("type", type);
                        mArgs.putString("dh", dh);
                        mArgs.putString("name", map.get("1"));
                        mArgs.putString("barcode", map.get("-1"));
                        mArgs.putString("time", map.get("5"));
                        mArgs.putString("ck1", map.get("3"));
                        mArgs.putString("num", map.get("4"));
                        mArgs.putString("yg", map.get("yg"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same flow over the DB table, keyed by source and target warehouse; like PD it sums only
     * quantities.
     */
    private void queryDBData(String dh) {
        SQLiteDatabase db = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME).getReadableDatabase();
        Cursor cursor = null;
        dataTemp.clear();
        count = 0;
        total = 0;
        amount = 0;
        try {
            String sql = "select DB.*,JBZL.INF2,JBZL.INF3,JBZL.INF4,JBZL.INF5,JBZL.INF6,JBZL.INF7,JBZL.INF8  ,JBZL.INF9,JBZL.INF10,JBZL.INF11 from DB LEFT JOIN JBZL ON DB.BAR = JBZL.INF1 where DH =? order by BH desc";
            cursor = db.rawQuery(sql, new String[]{dh});
            if (cursor.getCount() == 0) {
                Log.i(TAG, "NO DATA");
                return;
            }
            count = cursor.getCount();
            int num = 1;
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("bh", cursor.getInt(cursor.getColumnIndex("BH")) + "");
                map.put("-1", cursor.getString(cursor.getColumnIndex("BAR")).toString());
                map.put("0", (num++) + ""); // 序号
                map.put("1", cursor.getString(cursor.getColumnIndex("INF2")) == null ? "" : cursor.getString(cursor.getColumnIndex("INF2")));
                StringBuffer sb = new StringBuffer();
                sb.append(tatial[0] + ":" + cursor.getString(cursor.getColumnIndex("BAR")).toString() + "\n");
                if (showList.contains("INF3") && !cmd_INFArray_NO.contains("INF3")) {
                    sb.append(tatial[2].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF3"))) + "\n");
                }
                if (showList.contains("INF4") && !cmd_INFArray_NO.contains("INF4")) {
                    sb.append(tatial[3].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF4"))) + "\n");
                }
                if (showList.contains("INF5") && !cmd_INFArray_NO.contains("INF5")) {
                    sb.append(tatial[4].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF5"))) + "\n");
                }
                if (showList.contains("INF6") && !cmd_INFArray_NO.contains("INF6")) {
                    sb.append(tatial[5].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF6"))) + "\n");
                }
                if (showList.contains("INF7") && !cmd_INFArray_NO.contains("INF7")) {
                    sb.append(tatial[6].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF7"))) + "\n");
                }
                if (showList.contains("INF8") && !cmd_INFArray_NO.contains("INF8")) {
                    sb.append(tatial[7].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF8"))) + "\n");
                }
                if (showList.contains("INF9") && !cmd_INFArray_NO.contains("INF9")) {
                    sb.append(tatial[8].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF9"))) + "\n");
                }
                if (showList.contains("INF10") && !cmd_INFArray_NO.contains("INF10")) {
                    sb.append(tatial[9].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF10"))) + "\n");
                }
                if (showList.contains("INF11") && !cmd_INFArray_NO.contains("INF11")) {
                    sb.append(tatial[10].toString().trim() + ":" + nullToTemp(cursor.getString(cursor.getColumnIndex("INF11"))) + "\n");
                }
                map.put("2", sb.toString().trim());    // 商品属性
                // DB rows store the source warehouse under "3", which the edit dialog receives as
                // "ck1".
                map.put("3", cursor.getString(cursor.getColumnIndex("原仓库")).toString()); // 原仓库
                // 业务员
                map.put("yg", cursor.getString(cursor.getColumnIndex("YGBH")).toString());
                double numTemp = 0;
                try {
                    numTemp = Double.parseDouble(cursor.getString(cursor.getColumnIndex("NUM")).toString());
                } catch (Exception e) {
                }
                map.put("4", DecimalFormatUtil.getDecimal2(numTemp)); // 数量
                total = DoubleUtils.sum(total, numTemp);
                map.put("5", cursor.getString(cursor.getColumnIndex("TIME")).toString()); // 时间
                // Target warehouse under "6", bound to tv_item_ck2 and passed as "ck2".
                map.put("6", cursor.getString(cursor.getColumnIndex("目的仓库")).toString());// 目的仓库
                dataTemp.add(map);

                if (!StringUtils.isEmpty(bh)) {
                    if (bh.equals("" + (cursor.getInt(cursor.getColumnIndex("BH"))) + "")) {
                        mArgs = new Bundle();
                        mArgs.putString("bh", map.get("bh"));
                        mArgs.putString("type", type);
                        mArgs.putString("dh", dh);
                        mArgs.putString("name", map.get("1"));
                        mArgs.putString("barcode", map.get("-1"));
                        mArgs.putString("time", map.get("5"));
                        mArgs.putString("ck1", map.get("3"));
                        mArgs.putString("num", map.get("4"));
                        mArgs.putString("ck2", map.get("6"));
                        mArgs.putString("yg", map.get("yg"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Turns a null joined column into "", so a missing JBZL match shows "label:" with no value.
     */
    private String nullToTemp(String temp) {
        if (temp == null) {
            return "";
        } else {
            return temp;
        }
    }
}
