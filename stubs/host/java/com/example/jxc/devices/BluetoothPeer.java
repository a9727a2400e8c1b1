// Stand-in (host only) for a Bluetooth SPP device that the app talks to: the base of the printer and scale peers.
package com.example.jxc.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A device at a Bluetooth address. pair() turns the adapter on and lists the device among the paired
 * ones (what DeviceListActivity shows); a connection to its address (ShadowPeerBluetoothDevice /
 * ShadowPeerBluetoothSocket) hands every chunk the app writes to received(), whose replies go back to
 * the app's input stream. An address without a peer does not connect.
 */
public abstract class BluetoothPeer {
	private static final Map<String, BluetoothPeer> peers = new HashMap<>();

	public final String name;
	public final String address;

	protected BluetoothPeer(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public BluetoothDevice pair() {
		synchronized (peers) {
			peers.put(address, this);
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return device;
	}

	static BluetoothPeer at(String address) {
		synchronized (peers) {
			return peers.get(address);
		}
	}

	static void reset() {
		synchronized (peers) {
			peers.clear();
		}
	}

	/** One chunk as the app wrote it; toApp is what the app reads. */
	protected abstract void received(byte[] data, OutputStream toApp) throws IOException;
}
