package com.example.jxc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.example.jxc.constant.Constants;
import com.example.jxc.server.InventoryServer;
import com.example.jxc.ui.log;
import com.example.jxc.utils.WriteReadSD;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app against the replacement server from stubs/ on loopback: a fresh install behind the
 * registration check (the launcher only gives the device its id), the device on a Wi-Fi whose
 * address is 127.0.0.2, and the server address in the settings file IP as NetSetActivity writes it.
 */
public final class ServerTestSupport {
	private ServerTestSupport() {}

	/** Fresh install, device id, Wi-Fi 127.0.0.2, online mode isLocal; the server is started in dir. */
	public static InventoryServer start(Path dir, String isLocal) throws Exception {
		AppTestSupport.freshInstall();
		Robolectric.buildActivity(log.class).setup();
		SysApplication.isSERVER_VERSION = false;
		wifi("127.0.0.2");
		InventoryServer server = new InventoryServer(0, dir);
		WriteReadSD.writex("127.0.0.1:" + server.getPort(), "IP", Constants.SYSTEM_DIR);
		WriteReadSD.writex("RS", "FWQM", Constants.SYSTEM_DIR);
		WriteReadSD.writex(isLocal, "isLocal", Constants.SYSTEM_DIR);
		return server;
	}

	private static void wifi(String ip) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** One frame to the server as the app's look-ups send it; the reply line (payload■cc■). */
	public static String ask(InventoryServer server, String payload) throws Exception {
		try (Socket s = new Socket("127.0.0.1", server.getPort())) {
			s.setSoTimeout(5000);
			s.getOutputStream().write(SYS.SenData(payload, "RS", log.androidID).getBytes("GBK"));
			return new BufferedReader(new InputStreamReader(s.getInputStream(), "GBK")).readLine();
		}
	}

	/** Runs the main looper (its clock kept with the real one) until done, for at most 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(done, 20);
	}

	/** As waitFor, with the looper's clock running five times faster than the real one. */
	public static void waitFast(BooleanSupplier done) throws InterruptedException {
		waitFor(done, 100);
	}

	private static void waitFor(BooleanSupplier done, long looperMs) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(looperMs));
		}
	}

	/** Runs the main looper for ms (real and looper time). */
	public static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
