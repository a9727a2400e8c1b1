// Stand-in (host only) for a Bluetooth weighing scale (SPP): answers each "Send" with one weight line.
package com.example.jxc.devices;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class BluetoothScale extends BluetoothPeer {
	/** The line the scale sends, e.g. "ST,GS,  12.345kg\r\n". */
	public volatile String line;
	private String pending = "";

	public BluetoothScale(String name, String address, String line) {
		super(name, address);
		this.line = line;
	}

	@Override
	protected synchronized void received(byte[] data, OutputStream toApp) throws IOException {
		pending += new String(data, StandardCharsets.US_ASCII);
		int i;
		while ((i = pending.indexOf("Send")) >= 0) {
			pending = pending.substring(i + 4);
			toApp.write(line.getBytes(StandardCharsets.US_ASCII));
			toApp.flush();
		}
	}
}
