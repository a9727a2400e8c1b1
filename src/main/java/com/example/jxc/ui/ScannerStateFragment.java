/*
 * Shows the connection state of a Bluetooth barcode scanner on one button and keeps that scanner
 * connected. The scanner's MAC address is read and written through WriteReadSD under the key
 * BTMAC. connectScanner reads that address and asks BluetoothChatService to connect, and a device
 * picked in DeviceListActivity replaces the saved address. The service reports state changes to
 * mHandler, which relabels the button. scannerRunnable, first posted when the activity is created,
 * retries the connection every 8 seconds until onDestroy removes it and stops the service. The
 * host activity must implement ScannerOnCallback, or attaching throws.
 */
package com.example.jxc.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.service.BluetoothChatService;
import com.example.jxc.utils.WriteReadSD;

/**
 * Fragment, состояние подключения сканера
 */
public class ScannerStateFragment extends Fragment {

    private static final String TAG = "ScannerStateFragment";
    private static final String charsetName = "GBK";

    /**
     * Set in onAttach from the host activity; the cast there throws instead of leaving it null.
     */
    ScannerOnCallback mCallback;  // Интерфейс обратного вызова
    private Activity mActivity;  // активити

    private Button btn_scanner;  // кнопка подключения сканера

    private static final int REQUEST_CONNECT_DEVICE = 2;// Запросить подключение устройства
    private static final int REQUEST_ENABLE_BT = 3;// запрос включения Bluetooth
    /**
     * Created in startPrint on the first onStart and kept across later starts; the retry runnable,
     * the picker result and onDestroy all use this one instance.
     */
    private BluetoothChatService scannerService = null;
    private BluetoothAdapter _bluetooth = null;
    private BluetoothDevice _device = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_state_scanner, container, false);
        initView(view, savedInstanceState);
        Log.i(TAG, "onCreateView");
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        Log.i(TAG, "onAttach");
        try {
            mCallback = (ScannerOnCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ScannerOnCallback");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        // On the first start the service is created and connected. On later starts the existing
        // service is given this fragment's handler again, so state reports keep reaching the
        // button.
        if (scannerService == null) {
            startPrint();
        } else if (scannerService != null) {
            scannerService.setHandler(mHandler);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
        _bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The first retry check runs 100 ms later and reads both _bluetooth, set just above, and
        // scannerService, created in onStart.
        mHandler.postDelayed(scannerRunnable, 100);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Removing the runnable breaks its self-reposting chain; without this, connectScanner
        // would keep being called every 8 seconds after the fragment is gone.
        mHandler.removeCallbacks(scannerRunnable);
        if (scannerService != null)
            scannerService.stop();
    }

    /**
     * Инициализировать компонент
     * @param view view
     * @param savedInstanceState Bundle
     */
    private void initView(View view, Bundle savedInstanceState) {
        btn_scanner = view.findViewById(R.id.btn_scanner);

        btn_scanner.setOnClickListener(scannerOnClickListener);
    }

    /**
     * Инитить данные
     */
    private void initData() {
    }

    // бт обработчик
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String btname = msg.getData().getString("device_name");
            System.out.println("蓝牙" + btname + "状态:" + msg.arg1);
            // Only what == 1 changes the label. arg1 carries the service state, using the same
            // codes 2 (connecting) and 3 (connected) that scannerRunnable checks before retrying.
            // Other messages are only printed.
            if (msg.what == 1) { // изменение состояния соединения
                switch (msg.arg1) {
                    case 3: // Подключен
                        btn_scanner.setText(R.string.title_connected_to);
                        break;
                    case 2:// подключение
                        btn_scanner.setText(R.string.title_connecting);
                        break;
                    case 1:
                    case 0:
                        btn_scanner.setText(R.string.title_not_connected);
                        break;
                }
            }
        }
    };

    /**
     * Кнопка выбора и подключения сканера
     */
    private View.OnClickListener scannerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //first check if bluetooth is on
            if (!_bluetooth.isEnabled()) {
                // The enable request goes through a system activity and finishes asynchronously.
                // When Bluetooth was off, the check below still sees it off and this tap ends; the
                // device list opens on a later tap.
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
            if (!_bluetooth.isEnabled()) {
                return;
            }
            Intent serverIntent = new Intent(mActivity,
                    DeviceListActivity.class);
            // The saved MAC, possibly empty, is handed to the picker as the MAC extra along with a
            // title. The chosen address comes back in onActivityResult.
            String Text_of_output = WriteReadSD.read("BTMAC",
                    Constants.SYSTEM_DIR);
            serverIntent.putExtra("MAC", Text_of_output);
            serverIntent.putExtra("TITLE", "连接蓝牙枪");
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        }
    };

    /**
     * Каждые 8 секунд переподключать сканер, если он не подключен
     */
    private Runnable scannerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before the check keeps the 8-second cycle going whether this run connects
            // or skips.
            mHandler.postDelayed(this, 8000);
            // A connect starts only when Bluetooth is on and the service is neither connecting (2)
            // nor connected (3), so this retry never restarts a live or pending link.
            if (_bluetooth.isEnabled()
                    && scannerService.getState() != 2
                    && scannerService.getState() != 3) {
                connectScanner();// соединиться со сканером
            }
        }
    };

    /**
     * Запустить сервис сканера и подключиться
     */
    private void startPrint() {
        // Connecting right after creation tries the saved address at once instead of waiting for
        // the first 8-second retry.
        scannerService = new BluetoothChatService(mActivity, mHandler);
        scannerService.setHandler(mHandler);
        connectScanner();
    }

    /**
     * Активировать устройства, для сканера
     */
    public void connectScanner() {
        String Text_of_output = WriteReadSD.read("BTMAC",
                Constants.SYSTEM_DIR);
        _device = null;
        // An empty saved MAC leaves _device null and skips the connect, so nothing happens until a
        // device is picked.
        if (Text_of_output.length() > 0) {
            _device = _bluetooth.getRemoteDevice(Text_of_output.trim());    // получить удаленное устройство
            scannerService.connect(_device);
        }
    }

    private void sendbtMessage(String message) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {// обработка результатов, возвращение дочернего Activity
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // Когда DeviceListActivity устанавливает интент
                if (resultCode == Activity.RESULT_OK) {
                    // получить адрес MAC-адреса bluetooth
                    String address = data.getExtras()
                            .getString(
                                    DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // получить BLuetoothDevice class
                    _device = _bluetooth.getRemoteDevice(address);
                    // The picked address is saved before connecting, so later connectScanner calls
                    // and the 8-second retries use the new scanner.
                    WriteReadSD.writex(address, "BTMAC",
                            Constants.SYSTEM_DIR);

                    // Попытка соединения:
                    scannerService.connect(_device);
                }
                break;
        }
    }

    /**
     * Интерфейс обратного вызова
     */
    public interface ScannerOnCallback {
        /**
         * Вернуть результат работы сканера
         * @param state - статус: ERROR, NO_CONNECT, NO_DATA, SUCCESSE
         * @param scannerString - данные сканера
         */
        void scannerResult(int state, String scannerString);

        /**
         * These four codes are the values passed as the state argument of scannerResult.
         */
        int ERROR = 0;// ошибка

        int NO_CONNECT = 1; // сканер не подключен

        int NO_DATA = 2; // нет данных

        int SUCCESSE = 3; // данные сканирования получены
    }

}
