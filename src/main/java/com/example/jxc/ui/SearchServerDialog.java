/*
 * Searches the local /24 subnet for a server that answers a query, and lets the user pick one.
 * Pressing start reads the Wi-Fi IP and the entered port, builds a CRC-tagged query, and launches
 * one TestSocket per other host address, each reporting back to mHandler. The handler counts
 * finished probes until 255 are in, and adds a row for each reply that passes calibration. Tapping
 * a row after the scan returns its IP, the port and buf[2] through SearchServerOnCallback, then
 * closes the dialog. The first back press is swallowed and outside touches are ignored.
 */
package com.example.jxc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.example.jxc.R;
import com.example.jxc.SYS;
import com.example.jxc.utils.LocalIPResolver;
import com.example.jxc.utils.TestSocket;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 自动搜索设置--对话框
 */
public class SearchServerDialog extends DialogFragment implements View.OnClickListener {
	
	private static final String TAG = "SearchServerDialog";

	private TextView tv_state;
	private ListView lv_result;
	private Activity mActivity;
	private Button btn_start,btn_cancel;
	private ProgressBar pb_search;

	private EditText et_port;// 服务器端口
	
	/**
	 * Octets of the local IP from the latest start; the fourth one is compared in the probe loop
	 * to skip this device's own address.
	 */
	private String[] buf;
	/**
	 * Probes reported as finished (what 1 or 2); reaching 255 ends the scan. Reset on each start.
	 */
	private int count=0;// 搜索次数统计
	/**
	 * Replies that passed calibration and were listed; shown in the final status text.
	 */
	private int count_success=0;// 搜索成功次数统计
	
	private String ip="";// local ip

	private ArrayAdapter<String> mAdapter;// 数据源适配器
	/**
	 * Each row is ip, a tab and buf[2], or for a versioned reply ip, tab, buf[2], tab, then a
	 * newline and the version. The item listener splits on the tab to recover the parts.
	 */
	private List<String> data;
	
	private SearchServerOnCallback mCallback;// Интерфейс обратного вызова
	
	/**
	 * Интерфейс обратного вызова
	 */
	public interface SearchServerOnCallback {
		/**
		 * Результат вызова
		 * @param state - состояние:0-завершено
		 * @param ipStr - результат поиска IP
		 *
		 */
		void resultSearchServer(int state, String ipStr, String et_port, String am_st);
		
		int FINISH=0;// 状态码-结束
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity =activity;
		try {
			mCallback = (SearchServerOnCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SearchServerOnCallback");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "tag = " + getTag());
		// The no-title feature must be requested before the dialog's content is set, so it happens
		// here, before the view is returned.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		getDialog().getWindow().setGravity(Gravity.CENTER_VERTICAL|Gravity.FILL_HORIZONTAL);

		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the first back press so it does not cancel the dialog.
				// With outside touches also disabled, Cancel or a row tap closes it.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				} else {
					return false; //默认返回 false
				}
			}
		});

		View view = inflater.inflate(R.layout.dialog_search_server, container, false);
		initView(view, savedInstanceState);
		initData();
		return view;
	}
	
	/**
     * Инитнуть компонент
     * @param view view
     * @param savedInstanceState Bundle
     */
	private void initView(View view, Bundle savedInstanceState) {
		tv_state=(TextView)view.findViewById(R.id.tv_state);
		lv_result=(ListView)view.findViewById(R.id.lv_result);
		et_port=(EditText) view.findViewById(R.id.et_port);
		
		btn_cancel=(Button)view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		
		btn_start=(Button)view.findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
		
		pb_search=(ProgressBar)view.findViewById(R.id.pb_search);
	}
	
	/**
	 * Инитнуть данный
	 */
	private void initData(){
		data=new ArrayList<String>();
		data.clear();
		mAdapter=new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, data);
		lv_result.setAdapter(mAdapter);
		lv_result.setOnItemClickListener(listener);
	}
	
	/**
	 * Слушатель элемента списка
	 */
	private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Cancel is disabled while a scan runs, so its enabled state serves as the
			// scan-finished flag. During a scan, a tap only shows a wait message.
			if(btn_cancel.isEnabled()){
				// The tab split puts the IP at index 0 and buf[2] of the reply at index 1. For
				// versioned rows, index 2 holds the newline and version and is not passed on.
				String[] buf = data.get(position).split("\t");
				// 返回结果
				mCallback.resultSearchServer(SearchServerOnCallback.FINISH, buf[0], et_port.getText().toString().trim(), buf[1]);
				// performClick runs onClick for Cancel, which dismisses the dialog after the
				// result has been delivered.
				btn_cancel.performClick();

			}else{
				Toast.makeText(mActivity, getString(R.string.ssd_state_wait),Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	// 服务器返回数据
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1:// 成功
				Log.i(TAG, (String)msg.obj + " 成功");
				
				// Only what 1 and 2 advance count, and a reply message (what 3) is not counted.
				// The scan ends at 255, the number of probes one start launches.
				count+=1;
				if(count==255){
					tv_state.setText(getString(R.string.ssd_state_finish)+count_success+getString(R.string.ssd_a));
					
					pb_search.setVisibility(View.INVISIBLE);
					btn_cancel.setEnabled(true);
					btn_start.setEnabled(true);
				}
				
				break;
				
			case 2:// 失败
				Log.i(TAG, (String)msg.obj + " 失败");
				
				count+=1;
				if(count==255){
					tv_state.setText(getString(R.string.ssd_state_finish)+count_success+getString(R.string.ssd_a));
					
					pb_search.setVisibility(View.INVISIBLE);
					btn_cancel.setEnabled(true);
					btn_start.setEnabled(true);
				}
				break;
				
			case 3:// 获取服务器返回内容
				String result=msg.getData().getString("REC");
				Log.i(TAG, "IP:" + (String) msg.obj);
				Log.i(TAG, "result:" + result);
				
				if(calibration(result)){
					String[] buf;
					try {
						buf = SYS.splitString(result, "□");
						Log.i(TAG, "buf.length:" + buf.length);// 为5：返回版本号; 为4：无版本号
						// With five or more fields, buf[3] is shown as V plus its value on a
						// second line; otherwise only buf[2] follows the IP.
						if(buf.length>=5){
							data.add( (String) msg.obj + "\t"	+ buf[2] + "\t" + "\n    V"	+ buf[3]);
						}else{
							data.add((String) msg.obj + "\t"	+ buf[2]);
						}
						mAdapter.notifyDataSetChanged();
						
						// Incremented only after the row is added, so an exception from the split
						// leaves the count unchanged.
						count_success+=1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				break;

			default:
				break;
			}
			
		}
		
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:// 取消
			dismiss();
			break;
			
		case R.id.btn_start:// 搜索
			count=0;
			count_success=0;
			// 1,获取本机ip
			ip= LocalIPResolver.getWifiIpAddress(mActivity);
			buf=ip.split("\\.");
			if(TextUtils.isEmpty(ip) || ip.equals("0.0.0.0")){
				Toast.makeText(mActivity, getString(R.string.ssd_state_lan_disconnected),Toast.LENGTH_SHORT).show();
				tv_state.setText(getString(R.string.ssd_state_lan_disconnected));
				return;
			}
			
			// 2,验证端口号
			int port=-1;
			// port stays -1 when the text is not a number, so the range check below also rejects
			// unparsable input such as empty text or 80a.
			try {
				port=Integer.parseInt(et_port.getText().toString().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(port<0 || port>65535){
				Toast.makeText(mActivity, getString(R.string.netset_error_port),Toast.LENGTH_SHORT).show();
				tv_state.setText(getString(R.string.netset_error_port));
				
				et_port.setText("");
				et_port.requestFocus();
				return;
			}
			
			pb_search.setVisibility(View.VISIBLE);
			// Disabling both buttons marks the scan as running; they are re-enabled only when
			// count reaches 255.
			btn_cancel.setEnabled(false);
			btn_start.setEnabled(false);
			tv_state.setText(getString(R.string.ssd_state_scanning));
			data.clear();
			mAdapter.notifyDataSetChanged();
			
			// getCurrentFocus can return null when nothing has focus; the catch keeps that from
			// aborting the scan.
			try {
				// 强制隐藏输入法
				((InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The query joins talkandroid, the device id, query and name, each followed by □.
			// calibration later requires the reply to contain talkname□, the same id, and □.
			String sendStr="talkandroid□"+log.androidID + "□query□name□";
			int crc = 0;
			try {
				// The CRC runs over the query's GBK bytes and is reduced mod 99. For example, a
				// raw value of 1234 becomes 1234 % 99 = 46 and is appended as ■46■. If GBK is
				// unsupported, crc stays 0.
				crc = SYS.crc_r(sendStr.getBytes("GBK"), sendStr.getBytes("GBK").length);
				crc=crc%99;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sendStr=sendStr + "■" + crc+"■";
			Log.i(TAG, "sendStr:" + sendStr);
			
			// 向本网段其余地址逐个发送查询
			for (int i = 0; i < 256; i++) {
				// The device's own host number is skipped. For an address ending in .20, hosts .0
				// to .255 except .20 are probed, 255 TestSocket instances in all, which matches
				// the count that ends the scan.
				if(buf[3].equals(""+i)) continue;
				
				TestSocket mTestSocket=new TestSocket(mHandler, buf[0]+"."+buf[1]+"."+buf[2]+"."+i, port, sendStr);
				mTestSocket.start();
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
	}

	/**
	 * Возвращать ли серверные данные для проверки
	 * @param result результат
	 * @return [true] - правильный сервер
	 */
	private boolean calibration(String result) {
		String sql = new String();
		// A reply must contain talkname□ followed by this device's id and □, which ties it to the
		// query sent with the same id.
		sql = String.format(
				"talkname%s%s%s",
				"□", log.androidID, "□");// 校验用
		if (!SYS.indexofString(result, sql)) {
			return false;
		}
		
		String[] bufs = SYS.splitString(result, "■");// 校验数据 0:数据 1:crc
		// Checking for the tag again in the part before ■ keeps a tag that appears only after the
		// checksum from passing.
		if (!SYS.indexofString(bufs[0].trim(), sql))
			return false;
		
		int crc = 0;
		try {
			// The checksum is recomputed exactly as in onClick (GBK bytes, then mod 99) and must
			// equal the number after ■. A missing or non-numeric part throws and ends in false.
			crc = SYS.crc_r(bufs[0].getBytes("GBK"), bufs[0].getBytes("GBK").length); 
			crc=crc%99;
			if (crc == Integer.parseInt(bufs[1].trim()))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
