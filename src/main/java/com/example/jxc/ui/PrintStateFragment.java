/*
 * Keeps one shared Bluetooth print service connected to the printer saved as PTMAC, and turns
 * documents and goods labels into ESC/POS bytes for it. onStart creates the service on first use
 * or points its handler here, and onResume restarts an eight-second loop that reconnects whenever
 * the service is neither connected nor connecting. The handler mirrors state messages on the
 * printer button, and that button opens DeviceListActivity, whose chosen address is saved and
 * connected. The document print methods read the stored template and the document rows from SQLite
 * in buildDocument, while printTag lays out one label. Both build bytes with EscBuffer, repeat
 * them per copy and report through PrintOnCallback.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.CKDJDao;
import com.example.jxc.db.GYSDao;
import com.example.jxc.db.KHDao;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.db.PrintDao;
import com.example.jxc.db.RKDJDao;
import com.example.jxc.service.BluetoothChatService;
import com.example.jxc.utils.DecimalFormatUtil;
import com.example.jxc.utils.DoubleUtils;
import com.example.jxc.utils.STRPrintUtil;
import com.example.jxc.utils.WriteReadSD;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙打印机状态 Fragment：显示连接状态、选择打印机(PTMAC)、每 8 秒重连，
 * 按 PRINT 表的模板打印入库/出库/盘点/调拨单据，按 Print1-4/bqOffset 打印商品标签。
 * 数据以 ESC/POS 指令、GBK 编码经 MainActivity.printService 发出。
 */
public class PrintStateFragment extends Fragment {
    /**
     * Implemented by the host activity. printResult receives one of the three codes with a message
     * text; printStopOthers is called before the device picker opens.
     */
    public interface PrintOnCallback {
        public static final int TOAST = 1;       // 提示信息
        public static final int NO_PRINT = 2;    // 打印机未连接
        public static final int FINISH = 3;      // 单据打印完成
        public void printStopOthers();
        public void printResult(int i, String data);
    }
    /**
     * Set in onAttach; every print outcome is reported through it.
     */
    PrintOnCallback mCallback; // 回调函数对象

    private static final String TAG = "PrintStateFragment";
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 2;
    private static final int REQUEST_ENABLE_BT = 3;
    /**
     * Every text line, and the QR payload, is encoded with this charset.
     */
    private static final String charsetName = "GBK";// 打印编码

    private Activity mActivity;
    private BluetoothAdapter _bluetooth = null;

    // Layout Views
    private Button btn_printer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_print_state, container, false);
        btn_printer = (Button) view.findViewById(R.id.btn_printer);
        btn_printer.setOnClickListener(printerOnClickListener);
        _bluetooth = BluetoothAdapter.getDefaultAdapter();
        Log.i(TAG, "onCreateView");
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        Log.i(TAG, "onAttach");
        try {
            // Fails at attach time with a clearer message if the host does not implement the
            // callback.
            mCallback = (PrintOnCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PrintOnCallback");
        }
    }

    // The Handler that gets information back from the BluetoothChatService
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is acted on. arg1 carries the service state: 3 shows connected, 2
            // connecting, and 1 or 0 not connected.
            String btname = msg.getData().getString("device_name");
            System.out.println("打印机" + btname + "状态:" + msg.arg1);
            // The null check covers messages that arrive before onCreateView has run.
            if (msg.what == 1 && btn_printer != null) { // 连接状态变化
                switch (msg.arg1) {
                    case 3:
                        btn_printer.setText(R.string.print_connected_to);
                        break;
                    case 2:
                        btn_printer.setText(R.string.print_connecting);
                        break;
                    case 1:
                    case 0:
                        btn_printer.setText(R.string.print_not_connected);
                        break;
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        // 打印服务是 MainActivity 的静态对象，只在第一次创建并连接，之后只改由本界面接收消息
        if (MainActivity.printService == null) {
            startPrint();
        } else {
            MainActivity.printService.setHandler(mHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Removing before posting keeps at most one reconnect chain alive, even when onResume runs
        // repeatedly.
        mHandler.removeCallbacks(printRunnable);
        mHandler.postDelayed(printRunnable, 100L);
        if (MainActivity.printService != null) {
            // Pushes the current state through the same path as service messages, so the button is
            // right at once rather than after the next change.
            Message msg = mHandler.obtainMessage(1, MainActivity.printService.getState(), 1);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Stops the reconnect loop only; the shared service stays connected for the next fragment
        // instance.
        mHandler.removeCallbacks(printRunnable);
    }

    /**
     * 停止重连并断开打印机（选择电子秤时由宿主调用）
     */
    public void stopPrintRunnable() {
        Log.i(TAG, "stopPrintRunnable");
        mHandler.removeCallbacks(printRunnable);
        if (MainActivity.printService != null) {
            MainActivity.printService.stop();
        }
    }

    private void startPrint() {
        // The new service gets the handler both through its constructor and through setHandler.
        MainActivity.printService = new BluetoothChatService(mActivity, mHandler);
        MainActivity.printService.setHandler(mHandler);
        connectPrint();
    }

    /**
     * 按保存的 PTMAC 连接打印机；没有保存时不连接
     */
    public void connectPrint() {
        String Text_of_output = WriteReadSD.read("PTMAC", Constants.SYSTEM_DIR).trim();
        // With no adapter, or a missing or malformed saved address, the connect is skipped
        // silently. The reconnect loop tries again later.
        if (_bluetooth != null && BluetoothAdapter.checkBluetoothAddress(Text_of_output)) {
            BluetoothDevice device = _bluetooth.getRemoteDevice(Text_of_output);
            MainActivity.printService.connect(device);
        }
    }

    private Runnable printRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduled first so the early return below does not end the loop. The check repeats
            // every 8 seconds while the runnable stays posted.
            mHandler.postDelayed(this, 8000L);    // 每隔8秒检查一次
            if (_bluetooth == null || !_bluetooth.isEnabled() || MainActivity.printService == null)
                return;
            // 8秒内没有连接上打印机，重新连接
            if (MainActivity.printService.getState() != 3 &&
                    MainActivity.printService.getState() != 2) {
                // The handler treats states 3 and 2 as connected and connecting, so only other
                // states start a new attempt.
                connectPrint();
            }
        }
    };

    private View.OnClickListener printerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_bluetooth == null) {
                mCallback.printResult(PrintOnCallback.TOAST, getString(R.string.bt_not_available));
                return;
            }
            if (!_bluetooth.isEnabled()) {   // 蓝牙没有打开，请求打开
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The enable request answers asynchronously, so the check below usually still
                // finds Bluetooth off and returns.
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
            // 打开蓝牙是异步的，打开后需要再点一次
            if (!_bluetooth.isEnabled())
                return;

            Intent serverIntent = new Intent(mActivity, DeviceListActivity.class);
            // The current address is passed to the picker.
            serverIntent.putExtra("MAC", WriteReadSD.read("PTMAC", Constants.SYSTEM_DIR));
            serverIntent.putExtra("TITLE", getString(R.string.dl_title_print));
            serverIntent.putExtra("TYPE", "PRINT");

            // Skipped when the service does not exist yet.
            if (MainActivity.printService != null) {
                // 选择设备期间停止原来的连接和重连，返回后 onResume 重新开始
                MainActivity.printService.stop();
                mHandler.removeCallbacks(printRunnable);
                mCallback.printStopOthers();   // 停止电子秤
            }
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        // Only the device picker result is handled; the REQUEST_ENABLE_BT result is ignored.
        if (requestCode == REQUEST_CONNECT_DEVICE && resultCode == Activity.RESULT_OK) {
            String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
            Log.i(TAG, "address:" + address);
            // Saved before connecting so that connectPrint and the reconnect loop use the new
            // address.
            WriteReadSD.writex(address, "PTMAC", Constants.SYSTEM_DIR);
            // 同一个设备不能既是打印机又是电子秤
            String tempAddress = WriteReadSD.read("SCALEMAC", Constants.SYSTEM_DIR);
            if (!TextUtils.isEmpty(address) && address.equals(tempAddress)) {
                WriteReadSD.writex("", "SCALEMAC", Constants.SYSTEM_DIR);
            }
            // onActivityResult runs before onResume, which then restarts the reconnect loop that
            // was removed when the picker opened.
            MainActivity.printService.connect(_bluetooth.getRemoteDevice(address));
        }
    }

    private boolean isConnected() {
        // Only state 3 counts as ready; a service that is still connecting is reported as not
        // connected.
        if (MainActivity.printService == null || MainActivity.printService.getState() != 3) {
            mCallback.printResult(PrintOnCallback.NO_PRINT, getString(R.string.print_not_connected));
            return false;
        }
        return true;
    }

    /**
     * 打印入库单
     * @param dh    单号
     * @param gysbh 供应商编号，空时取入库单(RKDJ)的供应商
     */
    public void printRK(String dh, String gysbh) {
        printDocument("RK", dh, gysbh);
    }

    /**
     * 打印出库单
     * @param dh   单号
     * @param khbh 客户编号，空时取出库单(CKDJ)的客户
     */
    public void printCK(String dh, String khbh) {
        printDocument("CK", dh, khbh);
    }

    public void printPD(String dh) {
        printDocument("PD", dh, null);
    }

    public void printDB(String dh) {
        printDocument("DB", dh, null);
    }

    private void printDocument(String type, String dh, String partner) {
        // Nothing is built unless the printer is connected.
        if (!isConnected()) return;
        byte[] data = null;
        try {
            // Any exception while reading data or building bytes is logged and treated like an
            // empty document.
            data = buildDocument(type, dh == null ? "" : dh.trim(), partner);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the number has no rows or building failed, and the user sees the no-data
        // message.
        if (data == null) {
            mCallback.printResult(PrintOnCallback.TOAST, getString(R.string.nodata));
            return;
        }
        MainActivity.printService.write(data);
        // FINISH is reported as soon as the bytes are handed to the service.
        mCallback.printResult(PrintOnCallback.FINISH, getString(R.string.serverstate_print_succese));
    }

    /**
     * 按 PRINT 表中该类型的设置排版单据，没有明细时返回 null。
     * sx：明细列的顺序（0 条码，1-10 商品资料 INF2-INF11，11 数量，-1 不用）；
     * gl：入库/出库计算小计所用的价格字段（同明细界面）；kh：表头打印的供应商/客户字段；
     * tt 抬头，bz 页脚，ls 联数，size 58mm(32字)/80mm(48字)，
     * bz1="1" 末尾打印单号条码，bz2="1" 条码单独占一行，bz3 行距(点)。
     */
    private byte[] buildDocument(String type, String dh, String partner) throws UnsupportedEncodingException {
        PrintDao printDao = new PrintDao(mActivity);
        Map<String, Object> set;
        String docTitle;
        if (type.equals("RK")) {
            set = printDao.queryRKPrintSet();
            docTitle = getString(R.string.print_doc_rk);
        } else if (type.equals("CK")) {
            set = printDao.queryCKPrintSet();
            docTitle = getString(R.string.print_doc_ck);
        } else if (type.equals("PD")) {
            set = printDao.queryPDPrintSet();
            docTitle = getString(R.string.print_doc_pd);
        } else {
            set = printDao.queryDBPrintSet();
            docTitle = getString(R.string.print_doc_db);
        }
        // Line width in characters: 80mm paper gets 48 and anything else 32. It sizes the divider
        // and the column layout.
        int dots = "80mm".equals(str(set.get("size"))) ? 48 : 32;
        // A missing or non-numeric copy count prints once.
        int copies = toInt(str(set.get("ls")), 1);
        boolean hasPrice = type.equals("RK") || type.equals("CK");
        // Price and subtotal apply only to RK and CK; PD and DB keep gl at -1 whatever is stored.
        int gl = hasPrice ? toInt(str(set.get("gl")), -1) : -1;
        // gl indexes f, so values outside 0-10 turn pricing off instead of reading past the array.
        if (gl < 0 || gl > 10) gl = -1;
        boolean barOwnLine = "1".equals(str(set.get("bz2")));

        // 商品资料标题，0 为条码，1-10 为 INF2-INF11
        List<String> titles = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME).serarchJBZLTitle();
        // Same fallback as in PrintSet, so subList below always has eleven entries to take.
        if (titles.size() < 11) {
            titles = new ArrayList<>();
            int[] ids = {R.string.zl_INF1, R.string.zl_INF2, R.string.zl_INF3, R.string.zl_INF4, R.string.zl_INF5,
                    R.string.zl_INF6, R.string.zl_INF7, R.string.zl_INF8, R.string.zl_INF9, R.string.zl_INF10, R.string.zl_INF11};
            for (int id : ids) titles.add(getString(id));
        }
        titles = new ArrayList<>(titles.subList(0, 11));
        // Index 11 is the quantity title, matching f[11] in each row.
        titles.add(getString(R.string.scan_num));

        // 明细列
        List<Integer> columns = new ArrayList<>();
        boolean barSelected = false;
        // Entries outside 0-11, including the -1 padding, are dropped. For sx "0,1,11,-1" with bz2
        // "1", barSelected becomes true and columns is [1, 11]: the barcode on its own line, then
        // a two-column row.
        for (String s : str(set.get("sx")).split(",")) {
            int i = toInt(s.trim(), -1);
            if (i < 0 || i > 11) continue;
            if (i == 0 && barOwnLine) {
                barSelected = true;
                continue;
            }
            columns.add(i);
        }

        // 明细
        String sql = "select " + type + ".*,JBZL.INF2,JBZL.INF3,JBZL.INF4,JBZL.INF5,JBZL.INF6,JBZL.INF7,JBZL.INF8,JBZL.INF9,JBZL.INF10,JBZL.INF11 from "
                + type + " LEFT JOIN JBZL ON " + type + ".BAR = JBZL.INF1 where DH =? order by BH";
        SQLiteDatabase db = LoginOpenHelper.getInstance(mActivity, Constants.DB_NAME).getReadableDatabase();
        List<String[]> rows = new ArrayList<>();
        List<double[]> amounts = new ArrayList<>();
        LinkedHashSet<String> cks = new LinkedHashSet<>();
        LinkedHashSet<String> cks2 = new LinkedHashSet<>();
        String time = "";
        String yg = "";
        double total = 0;
        double amount = 0;
        Cursor cursor = db.rawQuery(sql, new String[]{dh});
        try {
            while (cursor.moveToNext()) {
                // f[0] is the barcode, f[1] to f[10] are INF2 to INF11, and f[11] is the quantity
                // with two decimals, so sx indexes map directly onto f.
                String[] f = new String[12];
                f[0] = nz(cursor.getString(cursor.getColumnIndex("BAR")));
                for (int i = 1; i <= 10; i++) {
                    f[i] = nz(cursor.getString(cursor.getColumnIndex("INF" + (i + 1))));
                }
                double num = toDouble(cursor.getString(cursor.getColumnIndex("NUM")));
                f[11] = DecimalFormatUtil.getDecimal2(num);
                // Time and employee come from the first row only.
                if (rows.isEmpty()) {
                    time = nz(cursor.getString(cursor.getColumnIndex("TIME")));
                    yg = nz(cursor.getString(cursor.getColumnIndex("YGBH")));
                }
                // Linked hash sets keep each warehouse once, in first-seen order, for the header
                // line.
                if (type.equals("DB")) {
                    cks.add(nz(cursor.getString(cursor.getColumnIndex("原仓库"))));
                    cks2.add(nz(cursor.getString(cursor.getColumnIndex("目的仓库"))));
                } else {
                    cks.add(nz(cursor.getString(cursor.getColumnIndex("CK"))));
                }
                // 价格与明细界面相同：入库进价优先取 BZ2，出库售价取 SJ
                double price = 0;
                if (gl > -1) {
                    String p;
                    // Column overrides: RK with gl 5 prefers BZ2 when it is not null, and CK with
                    // gl 6 reads SJ. Other cases parse the chosen goods field, and a value that
                    // does not parse counts as 0.
                    if (type.equals("RK") && gl == 5 && cursor.getString(cursor.getColumnIndex("BZ2")) != null) {
                        p = cursor.getString(cursor.getColumnIndex("BZ2"));
                    } else if (type.equals("CK") && gl == 6) {
                        p = cursor.getString(cursor.getColumnIndex("SJ"));
                    } else {
                        p = f[gl];
                    }
                    price = toDouble(p);
                }
                // Example: quantity 2 at price 3.5 gives a subtotal of 7. total adds up quantities
                // and amount adds up subtotals.
                double sub = DoubleUtils.mul(num, price);
                total = DoubleUtils.sum(total, num);
                amount = DoubleUtils.sum(amount, sub);
                rows.add(f);
                amounts.add(new double[]{price, sub});
            }
        } finally {
            cursor.close();
        }
        // Returning before any layout means a number with no rows produces no output at all.
        if (rows.isEmpty()) return null;

        EscBuffer buf = new EscBuffer();
        buf.init();
        // A bz3 that is empty or outside 0-255 makes rowSpace choose the printer's default
        // spacing.
        buf.rowSpace(str(set.get("bz3")));
        String tt = str(set.get("tt"));
        buf.align(1);
        // The title prints centered at double size, and size returns to normal before the document
        // name.
        if (tt.length() > 0) {
            buf.size(0x11);
            buf.line(tt);
            buf.size(0);
        }
        buf.line(docTitle);
        buf.align(0);
        buf.line(getString(R.string.mx_detail_invoice) + dh);
        buf.line(getString(R.string.mx_detail_time) + time);
        if (type.equals("DB")) {
            buf.line(getString(R.string.mx_detail_from) + TextUtils.join(" ", cks));
            buf.line(getString(R.string.mx_detail_to) + TextUtils.join(" ", cks2));
        } else {
            buf.line(getString(R.string.mx_detail_warehouse) + TextUtils.join(" ", cks));
        }
        buf.line(getString(R.string.mx_detail_yg) + yg);

        // 供应商/客户
        Map<String, String> headMap = null;
        if (type.equals("RK")) {
            headMap = new RKDJDao(mActivity).query(dh);
            // An empty partner falls back to the supplier number on the document header.
            if (TextUtils.isEmpty(partner)) partner = headMap.get("GYSBH");
            printPartner(buf, str(set.get("kh")), new GYSDao(mActivity).query(partner),
                    new String[]{"GYSBH", "Name", "PinYin", "DWDH", "LXR", "LXDH", "QCQK", "Mail", "QQ", "WeChat", "Remark", "Addr"},
                    new GYSDao(mActivity).serarchGYSTitle(),
                    new int[]{R.string.gys_GYSBH, R.string.gys_Name, R.string.gys_PinYin, R.string.gys_DWDH, R.string.gys_LXR,
                            R.string.gys_LXDH, R.string.gys_QCQK, R.string.gys_Mail, R.string.gys_QQ, R.string.gys_WeChat,
                            R.string.gys_Remark, R.string.gys_Addr});
        } else if (type.equals("CK")) {
            headMap = new CKDJDao(mActivity).query(dh);
            // Same fallback for CK, using the header's customer number.
            if (TextUtils.isEmpty(partner)) partner = headMap.get("KHBH");
            printPartner(buf, str(set.get("kh")), new KHDao(mActivity).query(partner),
                    new String[]{"KHBH", "NAME", "PINGYIN", "COMPANY", "OFFICE", "PHONE", "ADDRESS", "EMAIL", "QQ", "WECHAT", "BZ1", "BZ2"},
                    new KHDao(mActivity).serarchKHTitle(),
                    new int[]{R.string.kh_KHBH, R.string.kh_NAME, R.string.kh_PINGYIN, R.string.kh_COMPANY, R.string.kh_OFFICE,
                            R.string.kh_PHONE, R.string.kh_ADDRESS, R.string.kh_EMAIL, R.string.kh_QQ, R.string.kh_WECHAT,
                            R.string.kh_BZ1, R.string.kh_BZ2});
        }

        // A new char array is filled with '\0', so the replace yields exactly dots dashes, 32 or
        // 48.
        String divider = new String(new char[dots]).replace('\0', '-');
        buf.line(divider);
        // The header mirrors the row layout: the barcode title on its own line, then the chosen
        // column titles, then for RK and CK the quantity, price and subtotal titles.
        if (barSelected) buf.line(titles.get(0));
        if (!columns.isEmpty()) {
            STRPrintUtil head = new STRPrintUtil();
            for (int i : columns) head.add(titles.get(i));
            buf.rows(head.getResult(dots));
        }
        if (hasPrice) {
            // Without gl, the numbers row shows only the quantity title.
            buf.rows(numbersRow(dots, getString(R.string.scan_num), gl > -1 ? titles.get(gl) : null, getString(R.string.print_subtotal)));
        }
        buf.line(divider);
        for (int r = 0; r < rows.size(); r++) {
            String[] f = rows.get(r);
            if (barSelected) buf.line(f[0]);
            if (!columns.isEmpty()) {
                STRPrintUtil row = new STRPrintUtil();
                for (int i : columns) row.add(f[i]);
                buf.rows(row.getResult(dots));
            }
            if (hasPrice) {
                buf.rows(numbersRow(dots, f[11], gl > -1 ? DecimalFormatUtil.getDecimal2(amounts.get(r)[0]) : null,
                        DecimalFormatUtil.getDecimal2(amounts.get(r)[1])));
            }
        }
        buf.line(divider);
        buf.line(getString(R.string.scan_total_quantity) + DecimalFormatUtil.getDecimal2(total));
        // The total amount appears only when a price field is chosen.
        if (gl > -1) {
            buf.line(getString(R.string.print_total_amount) + DecimalFormatUtil.getDecimal2(amount));
        }
        // 入库结算金额 / 出库单备注
        if (type.equals("RK") && headMap.get("YFJE") != null) {
            buf.line(getString(R.string.rkdj_yfje) + ":" + DecimalFormatUtil.getDecimal2(toDouble(headMap.get("YFJE"))));
            buf.line(getString(R.string.rkdj_yhje) + ":" + DecimalFormatUtil.getDecimal2(toDouble(headMap.get("YHJE"))));
            buf.line(getString(R.string.rkdj_sfje) + ":" + DecimalFormatUtil.getDecimal2(toDouble(headMap.get("SFJE"))));
            buf.line(getString(R.string.rkdj_qkje) + ":" + DecimalFormatUtil.getDecimal2(toDouble(headMap.get("QKJE"))));
            if (!TextUtils.isEmpty(headMap.get("Remark"))) {
                buf.line(getString(R.string.rkdj_bz) + ":" + headMap.get("Remark"));
            }
        } else if (type.equals("CK") && !TextUtils.isEmpty(headMap.get("BZ"))) {
            buf.line(getString(R.string.rkdj_bz) + ":" + headMap.get("BZ"));
        }
        String bz = str(set.get("bz"));
        if (bz.length() > 0) {
            buf.line(bz);
        }
        // bz1 "1" adds the document number as a centered barcode at the end.
        if ("1".equals(str(set.get("bz1")))) {
            buf.align(1);
            buf.barcode(dh);
            buf.align(0);
        }
        // Four blank lines follow the content before the next copy starts.
        buf.feed(4);

        byte[] one = buf.toByteArray();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Each copy repeats the full stream, including the init commands, so the copies print
        // alike. A count of 0 or less gives an empty array, which printDocument still writes and
        // reports as finished.
        for (int i = 0; i < copies; i++) {
            all.write(one, 0, one.length);
        }
        return all.toByteArray();
    }

    /**
     * 表头打印供应商/客户的 kh 字段（"标题:内容"），找不到该供应商/客户时不打印
     */
    private void printPartner(EscBuffer buf, String kh, Map<String, String> map, String[] keys,
                              List<String> titles, int[] defTitles) throws UnsupportedEncodingException {
        // An empty map skips the whole section.
        if (map.isEmpty()) return;
        for (String s : kh.split(",")) {
            int i = toInt(s.trim(), -1);
            // Indexes outside the twelve keys are skipped. For CK with kh "1,5" it prints the NAME
            // and PHONE titles with their values.
            if (i < 0 || i >= keys.length) continue;
            // Database titles are used only when their count equals the key count; otherwise the
            // resource default for that index is used.
            String title = titles.size() == keys.length ? titles.get(i) : getString(defTitles[i]);
            buf.line(nz(title) + ":" + nz(map.get(keys[i])));
        }
    }

    /**
     * 入库/出库每行的数字：数量、价格、小计（没有 gl 时只有数量）
     */
    private String numbersRow(int dots, String num, String price, String sub) {
        // Layout is left to STRPrintUtil; EscBuffer.rows then turns its line ends into newlines.
        STRPrintUtil row = new STRPrintUtil();
        row.add(num);
        if (price != null) {
            row.add(price);
            row.add(sub);
        }
        return row.getResult(dots);
    }

    /**
     * 打印商品标签
     * @param model  标签样式 1、1.1、2…9（isPrint 或标签界面的类型）
     * @param copies 每个标签的份数
     * @param bar    条码
     * @param v1     第1-4行内容
     * @param extra  附加文字（样式8打印）
     * @param t1     第1-4行标题（已带冒号）
     * @param i1     第1-4行对应的资料序号，-1 为不打印，0 为条码
     */
    public void printTag(String model, int copies, String bar,
                         String v1, String v2, String v3, String v4,
                         String extra, String extra2, String extra3, String extra4,
                         String t1, String t2, String t3, String t4,
                         int i1, int i2, int i3, int i4) {
        if (!isConnected()) return;
        String[] values = {v1, v2, v3, v4};
        String[] titles = {t1, t2, t3, t4};
        int[] index = {i1, i2, i3, i4};
        // 样式：条码图位置(0 无，1 上，2 下，3 二维码在上)、是否打印标题、行数、首行放大、首行为条码时打印条码图、附加文字
        int code = 2;
        boolean showTitle = true;
        int lines = 4;
        boolean bigFirst = false;
        boolean firstAsCode = false;
        // Model "1" and any unrecognised value keep the defaults: titles shown, four lines,
        // barcode below.
        if ("1.1".equals(model)) {
            code = 1;
        } else if ("2".equals(model)) {
            code = 0;
        } else if ("3".equals(model)) {
            showTitle = false;
        } else if ("4".equals(model)) {
            bigFirst = true;
        } else if ("5".equals(model)) {
            code = 0;
            bigFirst = true;
        } else if ("6".equals(model)) {
            lines = 3;
        } else if ("7".equals(model)) {
            lines = 3;
            bigFirst = true;
        } else if ("8".equals(model)) {
            code = 0;
            firstAsCode = true;
        } else if ("9".equals(model)) {
            code = 3;
        }
        // bqOffset lines are fed before the label; a missing or invalid value feeds none.
        int offset = toInt(WriteReadSD.read("bqOffset", Constants.SYSTEM_DIR).trim(), 0);

        byte[] one;
        try {
            EscBuffer buf = new EscBuffer();
            buf.init();
            buf.feed(offset);
            if (code == 1) buf.barcode(nz(bar));
            if (code == 3) buf.qrcode(nz(bar));
            // Models 6 and 7 use three lines, so the fourth value is ignored for them.
            for (int k = 0; k < lines; k++) {
                // Index -1 hides that line.
                if (index[k] < 0) continue;
                // For model 8, when the first line holds the barcode field, it prints that value
                // as a barcode instead of text.
                if (k == 0 && firstAsCode && index[k] == 0) {
                    buf.barcode(nz(values[k]));
                    continue;
                }
                // Size is reset after the first line so the rest prints at normal size.
                if (k == 0 && bigFirst) buf.size(0x11);
                buf.line((showTitle ? nz(titles[k]) : "") + nz(values[k]));
                if (k == 0 && bigFirst) buf.size(0);
            }
            if ("8".equals(model)) {
                for (String s : new String[]{extra, extra2, extra3, extra4}) {
                    if (!TextUtils.isEmpty(s)) buf.line(s);
                }
            }
            // Model 1.1 puts the barcode above and model 9 a QR code above; models 2, 5 and 8
            // print neither.
            if (code == 2) buf.barcode(nz(bar));
            buf.feed(2);
            one = buf.toByteArray();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Copies work as in buildDocument: each copy carries its own init and offset feed.
        for (int i = 0; i < copies; i++) {
            all.write(one, 0, one.length);
        }
        MainActivity.printService.write(all.toByteArray());
        // Labels report TOAST rather than FINISH.
        mCallback.printResult(PrintOnCallback.TOAST, getString(R.string.serverstate_print_succese));
    }

    private static String str(Object o) {
        // Also trims, so stored settings with spaces still match "80mm" or "1".
        return o == null ? "" : o.toString().trim();
    }

    private static String nz(String s) {
        // Treats the literal text "(null)" like null.
        return s == null || s.equals("(null)") ? "" : s;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * ESC/POS 指令缓冲，文字按 GBK 编码
     */
    private static class EscBuffer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * ByteArrayOutputStream.write(int) keeps only the low eight bits, so each int here is one
         * command byte.
         */
        private void bytes(int... b) {
            for (int i : b) out.write(i);
        }

        void init() {
            bytes(0x1B, 0x40);          // ESC @ 初始化
            bytes(0x1C, 0x26);          // FS & 汉字模式
        }

        void align(int n) {
            bytes(0x1B, 0x61, n);       // ESC a n 0 左 1 中
        }

        void size(int n) {
            bytes(0x1D, 0x21, n);       // GS ! n 0x11 倍宽倍高
        }

        /**
         * 行距(点)，空或无效时用默认行距
         */
        void rowSpace(String s) {
            int n = toInt(s, -1);
            if (n >= 0 && n <= 255) {
                bytes(0x1B, 0x33, n);   // ESC 3 n
            } else {
                bytes(0x1B, 0x32);      // ESC 2
            }
        }

        void feed(int n) {
            // Zero or negative feeds nothing, and values above 255 are capped because n is sent as
            // a single byte.
            if (n > 0) bytes(0x1B, 0x64, Math.min(n, 255));  // ESC d n
        }

        void line(String s) throws UnsupportedEncodingException {
            // Each call ends with a newline, so each call is one printed line.
            byte[] b = (s + "\n").getBytes(charsetName);
            out.write(b, 0, b.length);
        }

        /**
         * STRPrintUtil 的结果：每行以 \r 结尾，单列时没有结尾
         */
        void rows(String s) throws UnsupportedEncodingException {
            // Line ends become newlines, and a final newline is added when absent, so the next
            // output starts on a fresh line.
            String t = s.replace('\r', '\n');
            if (!t.endsWith("\n")) t = t + "\n";
            byte[] b = t.getBytes(charsetName);
            out.write(b, 0, b.length);
        }

        /**
         * CODE128 条码(下方带文字)；含非 ASCII 字符时改为打印文字
         */
        void barcode(String data) throws UnsupportedEncodingException {
            // Only 1-200 printable ASCII characters, codes 32 to 126, are sent as a barcode; empty
            // or other text prints as a plain line.
            boolean ascii = data.length() > 0 && data.length() <= 200;
            for (int i = 0; i < data.length() && ascii; i++) {
                char c = data.charAt(i);
                if (c < 32 || c > 126) ascii = false;
            }
            if (!ascii) {
                line(data);
                return;
            }
            bytes(0x1D, 0x68, 80);                               // GS h 高度
            // Data of up to 14 characters gets the wider module setting 2, longer data gets 1.
            bytes(0x1D, 0x77, data.length() <= 14 ? 2 : 1);      // GS w 宽度
            bytes(0x1D, 0x48, 2);                                // GS H 文字在下
            // The length byte counts the data plus the two-byte {B prefix that selects code set B.
            // For 13 characters it is 15, and the 200-character limit keeps it within one byte.
            bytes(0x1D, 0x6B, 73, data.length() + 2, '{', 'B');  // GS k CODE128
            byte[] b = data.getBytes("US-ASCII");
            out.write(b, 0, b.length);
            bytes(0x0A);
        }

        /**
         * 二维码 GS ( k
         */
        void qrcode(String data) throws UnsupportedEncodingException {
            byte[] b = data.getBytes(charsetName);
            // Length counts the payload plus three bytes for 0x31 0x50 0x30, sent low byte first.
            // For example, 300 payload bytes give 303, sent as 47 and 1.
            int len = b.length + 3;
            bytes(0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0);     // 模型2
            bytes(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 6);           // 模块大小
            bytes(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31);        // 纠错 M
            // Stores the payload in the symbol buffer; the print command below outputs it.
            bytes(0x1D, 0x28, 0x6B, len % 256, len / 256, 0x31, 0x50, 0x30);
            out.write(b, 0, b.length);
            bytes(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30);        // 打印
            bytes(0x0A);
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }
}
