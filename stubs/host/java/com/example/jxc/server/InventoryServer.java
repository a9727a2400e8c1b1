// Stand-in for the PC inventory server program: speaks the app's TCP protocol (app-map.md §3) on 127.0.0.1.
package com.example.jxc.server;

import com.example.jxc.SYS;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The replacement PC inventory server. Frames from the app are GBK text cut at "■&lt;digits&gt;■"
 * (no line terminator; the check is SYS.crc_r over the GBK bytes before the first "■", mod 99);
 * each reply is one write of "&lt;text&gt;■cc■\r\n". One thread per connection. The app reads each
 * reply as one chunk, so the replies on one connection go out at least 300 ms apart: a test sends
 * its name query and its test query 100 ms apart and only then starts reading.
 * <pre>
 *   java com.example.jxc.server.InventoryServer &lt;port&gt; &lt;data folder&gt;
 * </pre>
 * The seed is &lt;data folder&gt;/seed.txt if present, else stubs/server-data/seed.txt (relative to
 * the working directory). PRINT commands go to &lt;data folder&gt;/print.log.
 */
public final class InventoryServer implements AutoCloseable {

	static final Charset GBK = Charset.forName("GBK");
	/** Records per download page (C6/C7). */
	static final int PAGE = 5;
	private static final Pattern CHECK = Pattern.compile("■(\\d{1,2})■");

	private final ServerSocket server;
	private final InventoryData data = new InventoryData();
	private final Path printLog;
	/** device□RK&lt;BH&gt;□BAR of every upload record applied. */
	private final Set<String> applied = new HashSet<>();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws IOException {
		InventoryServer s = new InventoryServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("inventory server " + s.data.serverName + " " + s.data.version
				+ " listening on 127.0.0.1:" + s.getPort());
	}

	/** Binds 127.0.0.1:port (0 = any free port) and starts accepting at once. */
	public InventoryServer(int port, Path dataDir) throws IOException {
		Files.createDirectories(dataDir);
		Path seed = dataDir.resolve("seed.txt");
		data.load(Files.exists(seed) ? seed : Paths.get("stubs", "server-data", "seed.txt"));
		printLog = dataDir.resolve("print.log");
		server = new ServerSocket(port, 300, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "inventory-server");
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Stops listening and closes every open connection. */
	@Override
	public void close() throws IOException {
		server.close();
		for (Socket s : clients) {
			s.close();
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "inventory-client-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void serve(Socket s) {
		clients.add(s);
		try (Socket sock = s) {
			Reader in = new InputStreamReader(sock.getInputStream(), GBK);
			OutputStream out = sock.getOutputStream();
			StringBuilder buf = new StringBuilder();
			char[] cb = new char[4096];
			int n;
			long lastReply = 0;
			while ((n = in.read(cb)) > 0) {
				buf.append(cb, 0, n);
				Matcher m = CHECK.matcher(buf);
				int used = 0;
				while (m.find(used)) {
					long wait = lastReply + 300 - System.currentTimeMillis();
					if (wait > 0) {
						try {
							Thread.sleep(wait);
						} catch (InterruptedException e) {
							return;
						}
					}
					lastReply = System.currentTimeMillis();
					String frame = buf.substring(used, m.start());
					used = m.end();
					try {
						handle(frame, m.group(1), out);
					} catch (RuntimeException e) {
						System.err.println("server: cannot handle " + frame + ": " + e);
					}
				}
				buf.delete(0, used);
			}
		} catch (IOException e) {
			// connection dropped
		} finally {
			clients.remove(s);
		}
	}

	/** frame: the text before "■cc■"; the payload is its part before any "■". */
	private void handle(String frame, String cc, OutputStream out) throws IOException {
		String payload = frame.strip();
		int box = payload.indexOf('■');
		if (box >= 0) {
			payload = payload.substring(0, box);
		}
		if (check(payload) != Integer.parseInt(cc)) {
			System.err.println("server: bad check, ignored: " + payload);
			return;
		}
		String[] p = SYS.splitString(payload, "□");
		if (!p[0].startsWith("talkandroid") || p.length < 3) {
			System.err.println("server: unknown frame, ignored: " + payload);
			return;
		}
		// talkandroid-<name>: addressed to a server by name; another name gets no reply (the app
		// then reports a wrong server name, or its look-up times out)
		if (p[0].startsWith("talkandroid-") && !p[0].substring(12).equals(data.serverName)) {
			System.err.println("server: frame for server " + p[0].substring(12) + ", ignored");
			return;
		}
		String reply = null;
		if (p[1].equals("request")) {
			download(p, out);
			return;
		}
		String id = p[1];
		if (p[2].equals("query") && p.length > 3 && p[3].equals("name")) {
			reply = "talkname□" + id + "□" + data.serverName + "□" + data.version + "□";
		} else if (p[2].matches("\\d{2}") && p.length >= 6) {
			reply = upload(id, p);
		} else if (p[2].equals("QUERY") && p.length >= 4) {
			reply = query(id, p);
		} else if (p[2].equals("query") && p.length >= 5 && p[3].equals("GYS")) {
			reply = supplier(id, p[4]);
		} else if (p[2].equals("PRINT") && p.length >= 5) {
			print(id, p);
		} else {
			System.err.println("server: unknown command, ignored: " + payload);
		}
		if (reply != null) {
			send(out, reply);
		}
	}

	// ---------------------------------------------------------------- framing

	private static int check(String text) {
		byte[] b = text.getBytes(GBK);
		return SYS.crc_r(b, b.length) % 99;
	}

	/** One reply: text + "■" + %02d check + "■" + CR LF, in one write. */
	private static void send(OutputStream out, String text) throws IOException {
		byte[] b = (text + "■" + String.format("%02d", check(text)) + "■\r\n").getBytes(GBK);
		synchronized (out) {
			out.write(b);
			out.flush();
		}
	}

	/** Field text for a □-separated reply (□ ■ would break the frame). */
	private static String f(String s) {
		return s.replace('□', ' ').replace('■', ' ').replace("\r", "").replace("\n", " ");
	}

	/** Field text for a comma-separated reply. */
	private static String c(String s) {
		return f(s).replace(',', '，');
	}

	private static String num(double d) {
		return SYS.doubleTranStr(d);
	}

	// ---------------------------------------------------------------- C3 uploads

	/**
	 * talkandroid-&lt;fwq&gt;□&lt;id&gt;□&lt;NN&gt;□&lt;BAR&gt;\r□RK&lt;BH&gt;□&lt;normal|base64&gt;: applies the
	 * record and acknowledges with talk□&lt;id&gt;□&lt;NN&gt;□. A record this device already sent (same
	 * BH and BAR: a resend after a lost or late ack, or a second connection sending the same row) is
	 * acknowledged without applying it again. A record that cannot be read is not acknowledged.
	 */
	private String upload(String id, String[] p) {
		String nn = p[2];
		String code = p[p.length - 1];
		String bh = p[p.length - 2];
		String bar = String.join("□", Arrays.copyOfRange(p, 3, p.length - 2));
		if (bar.endsWith("\r")) {
			bar = bar.substring(0, bar.length() - 1);
		}
		String key = id + "□" + bh + "□" + bar;
		synchronized (data) {
			if (!applied.contains(key)) {
				if (!data.apply(bar, code.equals("base64"))) {
					return null;
				}
				applied.add(key);
			}
		}
		return "talk□" + id + "□" + nn + "□";
	}

	// ---------------------------------------------------------------- C2 / C4 look-ups

	private String query(String id, String[] p) {
		String bar = p[3];
		String type = p.length > 5 ? p[5] : "";
		switch (type) {
			case "RK":   // QUERY□bar□ck□RK□dh□gysbh
				return scan(id, "RK", bar, p[4], at(p, 6), at(p, 7));
			case "CK":   // QUERY□bar□ck□CK□dh
			case "PD":   // QUERY□bar□ck□PD□dh
				return scan(id, type, bar, p[4], at(p, 6), "");
			case "YK":   // QUERY□bar□ck1□YK□ck2□dh
				return scan(id, "YK", bar, p[4], at(p, 7), "");
			case "CX":   // QUERY□bar□ck□CX
				return stockQuery(id, bar, p[4]);
			case "UD":   // QUERY□bar□DH001□UD□CK001
				return product(bar);
			default:
				System.err.println("server: unknown QUERY " + String.join("□", p));
				return null;
		}
	}

	private static String at(String[] p, int i) {
		return i < p.length ? p[i] : "";
	}

	/**
	 * Scan look-up. Known product (PD/YK): talkNew□id□INF1…INF11□stock□done□total.
	 * RK and CK (the app takes the purchase / sale price only from this form), and any barcode
	 * without product data (this includes the connection tests TESTxTESTxTEST / UPLOADxTESTxTEST):
	 * the comma form talk□id□bar,title2,value2,…,title11,value11,库存,stock,已入,done,□state□
	 * (CK: an empty field in place of □state□) or talk□id□bar,无--,库存,stock,已入,done
	 * (RK adds ,□state□).
	 * stock = stock of the (first) store, done = quantity already on this order for the barcode.
	 */
	private String scan(String id, String type, String bar, String ck, String dh, String gys) {
		InventoryData.Rec prod;
		double stock, done, total;
		String state = null;
		synchronized (data) {
			prod = data.products.get(bar);
			stock = data.stockOf(ck, bar);
			done = data.docQty(type, dh, bar);
			total = data.totalStock(bar);
			if (type.equals("RK")) {
				state = data.rkState(dh, ck, gys);
			}
		}
		String doneTitle = type.equals("RK") ? "已入" : type.equals("CK") ? "已出" : type.equals("PD") ? "已盘" : "已调";
		if (prod != null && !type.equals("RK") && !type.equals("CK")) {
			StringBuilder r = new StringBuilder("talkNew□" + id);
			for (String v : prod.f) {
				r.append('□').append(f(v));
			}
			return r.append('□').append(num(stock)).append('□').append(num(done)).append('□').append(num(total)).toString();
		}
		StringBuilder r = new StringBuilder("talk□" + id + "□" + c(bar));
		if (prod == null) {
			r.append(",无--");
		} else {
			for (int i = 1; i < 11; i++) {
				r.append(',').append(c(data.goodsTitles[i])).append(',').append(c(prod.f[i]));
			}
		}
		r.append(",库存,").append(num(stock)).append(',').append(doneTitle).append(',').append(num(done));
		if (state != null) {
			r.append(",□").append(state).append('□');
		} else if (prod != null) {
			r.append(',');
		}
		return r.toString();
	}

	/**
	 * CX: talkNew□id□INF1…INF11□store1□stock1□…□storeN□stockN□total□stock in the asked store.
	 * INF1…INF11 are all empty when the product is unknown.
	 */
	private String stockQuery(String id, String bar, String ck) {
		StringBuilder r = new StringBuilder("talkNew□" + id);
		synchronized (data) {
			InventoryData.Rec prod = data.products.get(bar);
			for (int i = 0; i < 11; i++) {
				r.append('□').append(prod == null ? "" : f(prod.f[i]));
			}
			for (InventoryData.Stock s : data.stockOfBar(bar)) {
				r.append('□').append(f(s.ck)).append('□').append(num(s.qty));
			}
			r.append('□').append(num(data.totalStock(bar))).append('□').append(num(data.stockOf(ck, bar)));
		}
		return r.toString();
	}

	/** UD: talkAndroidJBZL□INF1□INF2…INF11, or talkAndroidJBZL□无--- when unknown. */
	private String product(String bar) {
		InventoryData.Rec prod;
		synchronized (data) {
			prod = data.products.get(bar);
		}
		if (prod == null) {
			return "talkAndroidJBZL□无---";
		}
		StringBuilder r = new StringBuilder("talkAndroidJBZL");
		for (String v : prod.f) {
			r.append('□').append(f(v));
		}
		return r.toString();
	}

	/**
	 * query□GYS□gysbh: talkGYS□id□b64(GYSBH),…,b64(Addr),b64(time)□locked□owed, or
	 * talkGYS□id□b64(gysbh),b64(无--),□ when unknown.
	 */
	private String supplier(String id, String gysbh) {
		synchronized (data) {
			InventoryData.Rec g = data.suppliers.get(gysbh);
			if (g == null) {
				return "talkGYS□" + id + "□" + InventoryData.b64(gysbh) + "," + InventoryData.b64("无--") + ",□";
			}
			StringBuilder r = new StringBuilder("talkGYS□" + id + "□");
			for (int i = 0; i < 13; i++) {
				r.append(i == 0 ? "" : ",").append(InventoryData.b64(g.f[i]));
			}
			return r.append('□').append(data.supplierUsed(gysbh)).append('□')
					.append(num(data.supplierOwed(gysbh))).toString();
		}
	}

	// ---------------------------------------------------------------- C5 print

	/** PRINT□dh□RK|CK|PD|YK or PRINT□bar□BQ□copies: written to print.log, no reply. */
	private void print(String id, String[] p) throws IOException {
		StringBuilder r = new StringBuilder();
		r.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(" device ").append(id)
				.append(" ").append(String.join(" ", Arrays.copyOfRange(p, 2, p.length))).append('\n');
		synchronized (data) {
			if (p[4].equals("BQ")) {
				InventoryData.Rec prod = data.products.get(p[3]);
				r.append("  label ").append(p[3]).append('\t').append(prod == null ? "" : prod.f[1])
						.append('\t').append(prod == null ? "" : prod.f[6]).append("\tx ").append(at(p, 5)).append('\n');
			} else {
				InventoryData.Doc d = data.doc(p[4], p[3]);
				if (d == null && p[4].equals("YK")) {
					d = data.doc("RK", p[3]);   // an unpack uploads its two lines as RK rows
				}
				if (d == null) {
					r.append("  no such document\n");
				} else {
					r.append("  store ").append(d.ck).append(d.other.isEmpty() ? "" : " / " + d.other).append('\n');
					double total = 0;
					for (Map.Entry<String, double[]> e : d.lines.entrySet()) {
						InventoryData.Rec prod = data.products.get(e.getKey());
						r.append("  ").append(e.getKey()).append('\t').append(prod == null ? "" : prod.f[1])
								.append('\t').append(num(e.getValue()[0])).append('\t').append(num(e.getValue()[1])).append('\n');
						total += e.getValue()[0];
					}
					r.append("  total ").append(num(total)).append('\n');
					if (d.type.equals("RK") && (d.yf != 0 || d.sf != 0 || d.yh != 0 || d.qk != 0)) {
						r.append("  payable ").append(num(d.yf)).append(" paid ").append(num(d.sf))
								.append(" discount ").append(num(d.yh)).append(" owed ").append(num(d.qk)).append('\n');
					}
				}
			}
		}
		synchronized (printLog) {
			Files.writeString(printLog, r, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
	}

	// ---------------------------------------------------------------- C6 / C7 downloads

	/**
	 * talkandroid[-fwq]□request□&lt;goods|supplier|customer|warehouse|inventory&gt;□&lt;new|lastId&gt;□
	 * and …□subinventory□&lt;new|lastId&gt;□&lt;store&gt;□. "new" sends the header, then the first page;
	 * a cursor sends the records after it. A page is one line of records joined by ",":
	 * &lt;prefix&gt;□b64(field)…□b64(id), the last record of all ends in "end" instead of its id.
	 */
	private void download(String[] p, OutputStream out) throws IOException {
		String what = at(p, 2);
		String cursor = at(p, 3);
		boolean first = cursor.equals("new") || cursor.isEmpty();
		int after = first ? 0 : Integer.parseInt(cursor);
		String header, prefix;
		String[] titles;
		List<String[]> rows = new ArrayList<>();  // fields…, id
		synchronized (data) {
			Map<String, InventoryData.Rec> table;
			int n;
			switch (what) {
				case "goods": table = data.products; titles = data.goodsTitles; header = "talkAndroidPreNew"; prefix = "talkAndroidTranNew"; n = 11; break;
				case "supplier": table = data.suppliers; titles = data.supplierTitles; header = "talkAndroidPrSNew"; prefix = "talkAndroidTraSNew"; n = 12; break;
				case "customer": table = data.customers; titles = data.customerTitles; header = "talkAndroidPrCNew"; prefix = "talkAndroidTraCNew"; n = 12; break;
				case "warehouse": table = data.stores; titles = data.storeTitles; header = "talkAndroidPrWNew"; prefix = "talkAndroidTraWNew"; n = 2; break;
				case "inventory":
				case "subinventory": table = null; titles = data.stockTitles; header = "talkAndroidPrINew"; prefix = "talkAndroidTraINew"; n = 3; break;
				default:
					System.err.println("server: unknown request " + String.join("□", p));
					return;
			}
			if (table != null) {
				for (InventoryData.Rec r : data.page(table, after)) {
					String[] row = Arrays.copyOf(r.f, n + 1);
					row[n] = String.valueOf(r.id);
					rows.add(row);
				}
			} else {
				String store = what.equals("subinventory") ? at(p, 4) : null;
				for (InventoryData.Stock s : data.stockPage(store, after)) {
					rows.add(new String[]{s.ck, s.bar, num(s.qty), String.valueOf(s.id)});
				}
			}
		}
		if (first) {
			StringBuilder h = new StringBuilder(header + "□" + rows.size());
			for (String t : titles) {
				h.append('□').append(InventoryData.b64(t));
			}
			send(out, h.toString());
		}
		if (rows.isEmpty()) {
			return;
		}
		StringBuilder page = new StringBuilder();
		int last = Math.min(PAGE, rows.size());
		for (int i = 0; i < last; i++) {
			String[] row = rows.get(i);
			page.append(i == 0 ? "" : ",").append(prefix);
			for (int k = 0; k < row.length - 1; k++) {
				page.append('□').append(InventoryData.b64(row[k]));
			}
			boolean end = i == rows.size() - 1;
			page.append('□').append(end ? "end" : InventoryData.b64(row[row.length - 1]));
		}
		send(out, page.toString());
	}
}
