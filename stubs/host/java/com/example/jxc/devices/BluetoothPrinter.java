// Stand-in (host only) for a Bluetooth receipt/label printer (SPP): keeps every byte it receives, prints nothing.
package com.example.jxc.devices;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class BluetoothPrinter extends BluetoothPeer {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private long last;

	public BluetoothPrinter(String name, String address) {
		super(name, address);
	}

	@Override
	protected synchronized void received(byte[] data, OutputStream toApp) {
		bytes.write(data, 0, data.length);
		last = System.currentTimeMillis();
	}

	/** Everything received so far, once nothing more has come for 1 s (waits at most 15 s). */
	public byte[] received() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			synchronized (this) {
				if (bytes.size() > 0 && System.currentTimeMillis() - last > 1000) break;
			}
			Thread.sleep(50);
		}
		synchronized (this) {
			return bytes.toByteArray();
		}
	}

	/** received() as GBK text, the printer's character set. */
	public String text() throws InterruptedException {
		return new String(received(), Charset.forName("GBK"));
	}

	public synchronized void clear() {
		bytes.reset();
	}
}
