/*
 * Holds process-wide state for every screen, exposed through the static instance that onCreate
 * sets. Other classes, such as Constants, read it through getInstance(). Lifecycle callbacks keep
 * mList and currentActivity up to date. exit() uses mList, and commitResultText uses
 * currentActivity. Barcodes read from the serial scanner reach uartHandler on the main thread and
 * are typed into the focused EditText. The server-version fields are static counters that other
 * screens read and update.
 */
package com.example.jxc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braverix.uart.UartScan;
import com.example.jxc.ui.log;
import com.example.jxc.utils.MMKVUtil;
import com.example.jxc.utils.MenuUtil;
import com.example.jxc.utils.SPUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用类：当前员工、权限、活动列表、编码模式、扫描广播输入、服务器版本状态
 */
public class SysApplication extends Application {
	private static SysApplication instance;
	/** 所有未销毁的 Activity，exit() 时全部关闭 */
	private List<Activity> mList = new LinkedList<Activity>();
	/** 当前在前台的 Activity，commitResultText 输入到它的焦点输入框 */
	private Activity currentActivity;
	/** 编码模式 CODE_MODE_AUTO / CODE_MODE_BASE64，首次使用时从 MMKV 读取 */
	private String codeMode;

	/** 服务器版本，"a.b.c.d" 去掉点后的整数；启动时取上次保存在 SP "SERVER_VERSION" 的值 */
	public static Integer SERVER_VERSION = 0;
	/** 本进程中是否已收到服务器版本应答 */
	public static boolean isSERVER_VERSION = false;
	/** 自保存服务器地址以来发出的版本查询次数（time_up1 计数，网络设置保存时清零） */
	public static int timeSERVER_VERSION = 0;

	/** 主页网页本次运行是否已显示过 */
	public boolean had_web_show = false;

	/** 串口扫描枪（SP "uart" 为 "yes" 时打开），读到的条码输入到当前焦点输入框 */
	private UartScan uartScan;
	/**
	 * Bound to the main looper, so the EditText edits in commitResultText run on the UI thread
	 * whichever thread UartScan posts from.
	 */
	private final Handler uartHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UartScan.MESSAGE_UartREAD) {
				commitResultText(msg.getData().getString(UartScan.UartRead));
			}
		}
	};

	public static SysApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The cast needs the stored value to be an Integer, the same type as the default 0.
		SERVER_VERSION = (Integer) SPUtil.get(this, "SERVER_VERSION", 0);
		// This runs before the callbacks are registered, and reboot() calls it again so a changed
		// "uart" setting takes effect.
		startUart();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				addActivity(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// The field is cleared only when the pausing activity is still the current one, so
				// a newer resumed activity is not lost.
				if (currentActivity == activity) {
					currentActivity = null;
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Removing destroyed activities keeps exit() from finishing ones that are already
				// gone.
				mList.remove(activity);
			}
		});
	}

	/**
	 * 添加 Activity 到列表（已在列表中的不重复添加）
	 */
	public void addActivity(Activity activity) {
		if (!mList.contains(activity)) {
			mList.add(activity);
		}
	}

	/**
	 * 关闭所有 Activity，退出应用
	 */
	public void exit() {
		// Iterating over a copy keeps removals made by onActivityDestroyed from changing the list
		// during the loop.
		for (Activity activity : new LinkedList<Activity>(mList)) {
			activity.finish();
		}
		mList.clear();
	}

	/**
	 * 重启应用：清空任务栈后重新从启动页 log 开始（重新建立设备ID、语言等）
	 */
	public void reboot() {
		startUart();
		Intent intent = new Intent(this, log.class);
		// NEW_TASK is required when starting from the Application context. CLEAR_TASK finishes
		// every activity in that task, so log becomes the only screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * 按 SP "uart" 打开或关闭串口扫描（启动时和重启应用时，串口设置改后重启生效）
	 */
	private void startUart() {
		boolean on = "yes".equals(SPUtil.get(this, "uart", "no"));
		// Each branch runs only on a change. Turning it on twice keeps the existing scanner, and
		// turning it off with no scanner does nothing.
		if (on && uartScan == null) {
			uartScan = new UartScan(this, uartHandler);
			uartScan.start();
		} else if (!on && uartScan != null) {
			uartScan.close();
			uartScan = null;
		}
	}

	/**
	 * 当前登录的员工编号（YGDL 登录时保存在 childAccount 的 "UserName"），"01" 为管理员
	 */
	public String getYG() {
		// With no saved login, the default "01" is returned, which is the administrator.
		return getSharedPreferences("childAccount", Context.MODE_PRIVATE).getString("UserName", "01");
	}

	/**
	 * 检查当前员工是否有权限 permission（PERMISSIONS 中的键，由账号管理分配，见 MenuUtil）。
	 * 管理员 "01" 总有权限。
	 *
	 * @param showPrompt 没有权限时是否提示
	 */
	public boolean checkUser(String permission, boolean showPrompt) {
		boolean result = MenuUtil.getMenuPermissions(permission);
		if (!result && showPrompt) {
			// 用前台界面的语言提示（应用本身的 Context 不随“通用设置”切换语言）
			Toast.makeText(currentActivity != null ? currentActivity : this, R.string.no_permission, Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	public String getCodeMode() {
		if (codeMode == null) {
			// The value is read once and cached. setCodeMode changes only this cached copy.
			codeMode = MMKVUtil.decodeString("CODE_MODE", "CODE_MODE_AUTO");
		}
		return codeMode;
	}

	public void setCodeMode(String codeMode) {
		this.codeMode = codeMode;
	}

	/**
	 * 把扫描广播收到的文字输入到当前界面有焦点的输入框（替换选中部分，没有选中时插在光标处）
	 */
	public void commitResultText(String text) {
		if (currentActivity == null) {
			return;
		}
		View view = currentActivity.getCurrentFocus();
		if (view instanceof EditText) {
			EditText editText = (EditText) view;
			// getSelectionStart/End return -1 when there is no cursor, so the values are clamped
			// to 0. min and max reorder a backwards selection: a selection from 5 to 2 becomes
			// replace(2, 5, text).
			int start = Math.max(editText.getSelectionStart(), 0);
			int end = Math.max(editText.getSelectionEnd(), 0);
			editText.getText().replace(Math.min(start, end), Math.max(start, end), text);
		}
	}

	/**
	 * 发出一次服务器版本查询后调用：计数加一
	 */
	public static void time_up1() {
		timeSERVER_VERSION++;
	}
}
