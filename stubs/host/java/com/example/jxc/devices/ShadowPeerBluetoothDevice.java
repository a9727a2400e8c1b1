// Stand-in (host only) for a remote Bluetooth device: a fresh RFCOMM socket per connect, joined to the peer at its address.
package com.example.jxc.devices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/**
 * Robolectric's ShadowBluetoothDevice hands every device one shared socket, which stays closed once
 * closed; the app connects a printer and a scale, and reconnects. Use with ShadowPeerBluetoothSocket.
 */
@Implements(BluetoothDevice.class)
public class ShadowPeerBluetoothDevice extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowPeerBluetoothSocket shadow = Shadow.extract(socket);
		shadow.peer = BluetoothPeer.at(device.getAddress());
		return socket;
	}

	@Resetter
	public static void reset() {
		ShadowBluetoothDevice.reset();
		BluetoothPeer.reset();
	}
}
