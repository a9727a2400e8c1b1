// Stand-in (host only) for an RFCOMM socket to a peer device: connect() starts the peer on the socket's streams.
package com.example.jxc.devices;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The app writes into getOutputStream(), which the peer reads from getOutputStreamSink(); the peer's
 * replies go into getInputStreamFeeder(), which the app reads from getInputStream(). No peer at the
 * address: connect() fails as with a device out of reach. close() ends both streams, as a real
 * socket does, so the app's reading thread and the peer stop.
 */
@Implements(BluetoothSocket.class)
public class ShadowPeerBluetoothSocket extends ShadowBluetoothSocket {
	BluetoothPeer peer;

	@Implementation
	@Override
	protected void connect() throws IOException {
		if (peer == null) throw new IOException("no device at this address");
		super.connect();
		final BluetoothPeer p = peer;
		final InputStream fromApp = getOutputStreamSink();
		final OutputStream toApp = getInputStreamFeeder();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				try {
					int n;
					while ((n = fromApp.read(buf)) >= 0) {
						p.received(Arrays.copyOf(buf, n), toApp);
					}
				} catch (IOException e) {
					// the app closed the socket or its writer ended
				}
			}
		}, "peer " + p.name);
		t.setDaemon(true);
		t.start();
	}

	@Implementation
	@Override
	protected void close() throws IOException {
		super.close();
		getOutputStream().close();
		getInputStreamFeeder().close();
	}
}
