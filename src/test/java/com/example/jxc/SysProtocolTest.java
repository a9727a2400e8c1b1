package com.example.jxc;

import static org.junit.Assert.assertEquals;

import com.example.jxc.server.InventoryServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/** The checksum and the upload acknowledgements the app and the server from stubs/ share. */
public class SysProtocolTest {
	private static final String ID = "a1b2c3075111177";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void checksumIsCrc16OverTheBytes() throws Exception {
		assertEquals(0x4B37, SYS.crc_r("123456789".getBytes("GBK"), 9));
		byte[] gbk = "talk□ABC□01□".getBytes("GBK");  // □ is A1 F5: bytes above 0x7F
		assertEquals(8459, SYS.crc_r(gbk, gbk.length));
	}

	/** Running as the app steps it from 21 (after connecting): the acks run 01 … 20, then 01 again. */
	@Test
	public void uploadsAreAcknowledgedWithTheSequenceNumberTheAppExpects() throws Exception {
		try (InventoryServer server = new InventoryServer(0, tmp.getRoot().toPath());
				Socket s = new Socket("127.0.0.1", server.getPort())) {
			OutputStream out = s.getOutputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "GBK"));
			int running = 21;
			for (int bh = 1; bh <= 21; bh++) {
				String nn = String.format("%02d", bh == 21 ? 1 : bh);
				String record = "RK-DHP-CK001-G001|6903456789012,1,2024-05-01,01,2.10\r□RK" + bh + "□normal";
				out.write(SYS.SenData(record, "RS", ID, running).getBytes("GBK"));
				String ack = "talk□" + ID + "□" + nn + "□";
				byte[] b = ack.getBytes("GBK");
				assertEquals(ack + "■" + String.format("%02d", SYS.crc_r(b, b.length) % 99) + "■", in.readLine());
				running = running >= 20 ? 1 : running + 1;
			}
			// a row sent again after a lost ack is acknowledged but counted once
			out.write(SYS.SenData("RK-DHP-CK001-G001|6903456789012,1,2024-05-01,01,2.10\r□RK21□normal", "RS", ID, 21).getBytes("GBK"));
			assertEquals("talk□" + ID + "□01□", in.readLine().split("■")[0]);
			out.write(SYS.SenData("QUERY□6903456789012□CK001□CX", "RS", ID).getBytes("GBK"));
			String[] f = in.readLine().split("■")[0].split("□");
			assertEquals("81", f[f.length - 1]);
		}
	}
}
