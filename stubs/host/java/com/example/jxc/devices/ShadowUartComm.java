// Stand-in (host only) for the serial port under com.braverix.uart.UartComm (native libSerialAPI): reads a file that a test or a try appends to.
package com.example.jxc.devices;

import com.braverix.uart.UartComm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The port is the file {@link #port} (system property jxc.uart, default <tmp>/jxc-ttyS3): recv() returns
 * the bytes appended to it since the port was opened (as the scanner sends them, a line ends in CR LF),
 * or 0 after a short wait when nothing new is there. Line settings are accepted and ignored; send() writes
 * nothing. No native library is loaded.
 */
@Implements(value = UartComm.class, isInAndroidSdk = false)
public class ShadowUartComm {
	public static File port = new File(System.getProperty("jxc.uart",
			new File(System.getProperty("java.io.tmpdir"), "jxc-ttyS3").getPath()));

	private long pos;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	public int uartInit(String dev) {
		try {
			port.createNewFile();
		} catch (IOException e) {
			return -1;
		}
		pos = port.length();
		return 3;
	}

	@Implementation
	public int setOpt(int fd, int nSpeed, int nBits, int nEvent, int nStop) {
		return 0;
	}

	@Implementation
	public int send(int fd, int[] data, int len) {
		return len;
	}

	@Implementation
	public int recv(int fd, int[] data, int maxLen) {
		if (port.length() < pos) pos = 0;
		if (port.length() > pos) {
			try (RandomAccessFile in = new RandomAccessFile(port, "r")) {
				in.seek(pos);
				byte[] b = new byte[(int) Math.min(maxLen, port.length() - pos)];
				int n = in.read(b);
				for (int i = 0; i < n; i++) data[i] = b[i] & 0xff;
				pos += n;
				return n;
			} catch (IOException e) {
				return 0;
			}
		}
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return 0;
	}

	@Implementation
	public int uartDestroy(int fd) {
		return 0;
	}

	@Implementation
	public int setRS485Read(int fd) {
		return 0;
	}
}
