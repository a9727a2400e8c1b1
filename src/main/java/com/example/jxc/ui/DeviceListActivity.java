/*
 * Lets the user pick a Bluetooth device and hands its address back to the caller. onCreate lists
 * bonded devices. The scan button runs discovery, asking for fine location permission first when
 * it is missing, and the broadcast receiver adds each newly found unbonded device and restores the
 * button when discovery ends. deviceText builds each row as the name, a marker for the address
 * passed in or the one saved for the other device type, a newline and the address. The shared
 * click listener reads the address back off the end of that text and finishes with RESULT_OK.
 */
package com.example.jxc.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.jxc.R;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.utils.WriteReadSD;

import java.util.Set;

/**
 * 蓝牙设备列表：显示已配对的设备，并可搜索附近的设备。
 * 传入 MAC(当前保存的地址)、TITLE(界面标题)、TYPE("SCALE" 电子秤 / "PRINT" 打印机)；
 * 选中后以 RESULT_OK 返回 EXTRA_DEVICE_ADDRESS。
 */
public class DeviceListActivity extends BaseActivity {

    /**
     * Key under which the chosen address is put into the result intent.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Request code matched in onRequestPermissionsResult to resume discovery after the location
     * prompt.
     */
    private static final int REQUEST_LOCATION = 1;
    // 设备地址固定17位，位于每行文字末尾
    private static final int ADDRESS_LENGTH = 17;

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private TextView tv_new_devices;
    private Button btn_scan;
    private String mac = "";
    // 已被另一种设备(打印机/电子秤)使用的地址和标记
    private String otherMac = "";
    private String otherMark = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // 用户退出时返回取消
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        String title = intent.getStringExtra("TITLE");
        // A missing MAC becomes an empty string and is trimmed, so the comparisons in deviceText
        // need no null check.
        mac = intent.getStringExtra("MAC") == null ? "" : intent.getStringExtra("MAC").trim();
        String type = intent.getStringExtra("TYPE");
        // Only SCALE and PRINT load the other device's saved address and marker; any other TYPE
        // leaves otherMac empty, so no in-use marker can be added.
        if ("SCALE".equals(type)) {
            otherMac = WriteReadSD.read("PTMAC", Constants.SYSTEM_DIR).trim();
            otherMark = getString(R.string.dl_used_print);
        } else if ("PRINT".equals(type)) {
            otherMac = WriteReadSD.read("SCALEMAC", Constants.SYSTEM_DIR).trim();
            otherMark = getString(R.string.dl_used_scale);
        }

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(TextUtils.isEmpty(title) ? getString(R.string.dl_title_default) : title);

        btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
            }
        });

        tv_new_devices = (TextView) findViewById(R.id.tv_new_devices);
        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        ListView pairedListView = (ListView) findViewById(R.id.lv_paired_devices);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.lv_new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // 搜索到设备、搜索结束的广播
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before the adapter check so that onDestroy, which always unregisters, has a
        // matching registration even when Bluetooth is missing.
        registerReceiver(mReceiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            // Without an adapter, scanning is disabled and the paired list holds only a notice
            // line.
            btn_scan.setEnabled(false);
            mPairedDevicesArrayAdapter.add(getString(R.string.bt_not_available));
            return;
        }
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        // With no bonded devices, a hint row is listed instead; it carries no address, so tapping
        // it does nothing.
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                mPairedDevicesArrayAdapter.add(deviceText(device));
            }
        } else {
            mPairedDevicesArrayAdapter.add(getString(R.string.dl_none_paired));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery runs in the adapter, not in this screen, so it is cancelled here to stop it
        // outliving the activity.
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        unregisterReceiver(mReceiver);
    }

    /**
     * 名称(+当前/已被占用标记) 换行 地址
     */
    private String deviceText(BluetoothDevice device) {
        String address = device.getAddress();
        String name = device.getName() == null ? "" : device.getName();
        // Compared case-insensitively against both saved addresses; when an address equals both
        // mac and otherMac, only the current-device marker is added because it is checked first.
        if (address.equalsIgnoreCase(mac)) {
            name += getString(R.string.dl_current);
        } else if (address.equalsIgnoreCase(otherMac)) {
            name += otherMark;
        }
        // The address is always last, which the click listener relies on when it takes the final
        // 17 characters.
        return name + "\n" + address;
    }

    /**
     * 开始搜索设备；Android 6 以上搜索需要定位权限
     */
    private void doDiscovery() {
        // Without the permission, discovery is deferred: the request is made and
        // onRequestPermissionsResult calls this method again only if it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        btn_scan.setText(R.string.dl_scanning);
        btn_scan.setEnabled(false);
        tv_new_devices.setVisibility(View.VISIBLE);
        // Clearing drops the rows and the none-found hint left from a previous scan.
        mNewDevicesArrayAdapter.clear();
        // A running discovery is cancelled first so that startDiscovery begins a fresh scan.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result array when the prompt is interrupted, leaves discovery
        // unstarted and the button unchanged.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doDiscovery();
        }
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            String info = ((TextView) v).getText().toString();
            // 提示行(没有设备等)不带地址
            if (info.length() < ADDRESS_LENGTH) return;
            // An address is six two-digit hex groups joined by five colons, 17 characters. For a
            // row "name\n" plus an address, the last 17 characters are exactly the address; the
            // check below then rejects hint lines that are long enough but do not end in one.
            String address = info.substring(info.length() - ADDRESS_LENGTH);
            if (!BluetoothAdapter.checkBluetoothAddress(address)) return;
            // Discovery is stopped before finishing because it keeps using the adapter.
            mBtAdapter.cancelDiscovery();

            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 已配对的设备已在上面列出
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    String text = deviceText(device);
                    // ACTION_FOUND can report the same device more than once, so a row with
                    // identical text is added only once.
                    if (mNewDevicesArrayAdapter.getPosition(text) < 0) {
                        mNewDevicesArrayAdapter.add(text);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                btn_scan.setText(R.string.dl_scan);
                btn_scan.setEnabled(true);
                // An empty list after a finished scan gets a hint row, which the next doDiscovery
                // clears.
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    mNewDevicesArrayAdapter.add(getString(R.string.dl_none_found));
                }
            }
        }
    };
}
