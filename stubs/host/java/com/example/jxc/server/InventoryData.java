// Stand-in for the PC inventory server program: its data (products, suppliers, customers, stores, stock, documents).
package com.example.jxc.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory data of the stand-in server, loaded from a seed file (tab-separated lines, see
 * stubs/server-data/seed.txt) and changed by the app's uploads (app-map.md §3.4). Every method is
 * synchronized: many connections use one instance.
 */
final class InventoryData {

	/** One master-data record: its download id (paging cursor) and its fields. */
	static final class Rec {
		final int id;
		String[] f;

		Rec(int id, String[] f) {
			this.id = id;
			this.f = f;
		}
	}

	/** One stock entry (store, barcode). */
	static final class Stock {
		final int id;
		final String ck, bar;
		double qty;

		Stock(int id, String ck, String bar) {
			this.id = id;
			this.ck = ck;
			this.bar = bar;
		}
	}

	/** One document (type + order number): header fields and per-barcode quantities. */
	static final class Doc {
		final String type, dh;
		String ck = "", other = "";  // other: supplier (RK), customer (CK), target store (YK)
		final Map<String, double[]> lines = new LinkedHashMap<>();  // bar -> {qty, last price}
		double yf, sf, yh, qk;       // RKDJ sums (RK only)
		boolean settled;             // an RKDJ record carried a payment or a discount

		Doc(String type, String dh) {
			this.type = type;
			this.dh = dh;
		}

		double qty(String bar) {
			double[] l = lines.get(bar);
			return l == null ? 0 : l[0];
		}
	}

	String serverName = "RS";
	String version = "8.8.3.4";
	String[] goodsTitles = new String[11], supplierTitles = new String[12], customerTitles = new String[12];
	String[] storeTitles = new String[2], stockTitles = new String[3];
	final Map<String, Rec> products = new LinkedHashMap<>(), suppliers = new LinkedHashMap<>();
	final Map<String, Rec> customers = new LinkedHashMap<>(), stores = new LinkedHashMap<>();
	final Map<String, Stock> stock = new LinkedHashMap<>();  // ck + '\t' + bar
	final Map<String, Doc> docs = new LinkedHashMap<>();     // type + '\t' + dh
	private int nextId = 1;

	/**
	 * Seed lines: SERVER name version | TITLE_GOODS/SUPPLIER/CUSTOMER/STORE/STOCK titles… |
	 * GOODS INF1…INF11 | SUPPLIER 12 fields [time] | CUSTOMER 12 fields | STORE name addr |
	 * STOCK store barcode qty. '#' starts a comment line.
	 */
	synchronized void load(Path seed) throws IOException {
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] t = line.split("\t", -1);
			String[] v = Arrays.copyOfRange(t, 1, t.length);
			switch (t[0]) {
				case "SERVER": serverName = v[0]; version = v[1]; break;
				case "TITLE_GOODS": goodsTitles = fit(v, 11); break;
				case "TITLE_SUPPLIER": supplierTitles = fit(v, 12); break;
				case "TITLE_CUSTOMER": customerTitles = fit(v, 12); break;
				case "TITLE_STORE": storeTitles = fit(v, 2); break;
				case "TITLE_STOCK": stockTitles = fit(v, 3); break;
				case "GOODS": put(products, fit(v, 11)); break;
				case "SUPPLIER": put(suppliers, fit(v, 13)); break;
				case "CUSTOMER": put(customers, fit(v, 12)); break;
				case "STORE": put(stores, fit(v, 2)); break;
				case "STOCK": stock(v[0], v[1]).qty = Double.parseDouble(v[2]); break;
				default: throw new IOException("seed: unknown line " + line);
			}
		}
	}

	private static String[] fit(String[] v, int n) {
		String[] r = Arrays.copyOf(v, n);
		for (int i = 0; i < n; i++) {
			if (r[i] == null) {
				r[i] = "";
			}
		}
		return r;
	}

	/** Insert or replace by key (field 0); a replaced record keeps its id. */
	private void put(Map<String, Rec> table, String[] f) {
		Rec r = table.get(f[0]);
		if (r == null) {
			table.put(f[0], new Rec(nextId++, f));
		} else {
			r.f = f;
		}
	}

	private Stock stock(String ck, String bar) {
		return stock.computeIfAbsent(ck + "\t" + bar, k -> new Stock(nextId++, ck, bar));
	}

	synchronized double stockOf(String ck, String bar) {
		Stock s = stock.get(ck + "\t" + bar);
		return s == null ? 0 : s.qty;
	}

	synchronized double totalStock(String bar) {
		double t = 0;
		for (Stock s : stock.values()) {
			if (s.bar.equals(bar)) {
				t += s.qty;
			}
		}
		return t;
	}

	synchronized List<Stock> stockOfBar(String bar) {
		List<Stock> r = new ArrayList<>();
		for (Stock s : stock.values()) {
			if (s.bar.equals(bar)) {
				r.add(s);
			}
		}
		return r;
	}

	synchronized Doc doc(String type, String dh) {
		return docs.get(type + "\t" + dh);
	}

	private Doc docFor(String type, String dh) {
		return docs.computeIfAbsent(type + "\t" + dh, k -> new Doc(type, dh));
	}

	synchronized double docQty(String type, String dh, String bar) {
		Doc d = docs.get(type + "\t" + dh);
		return d == null ? 0 : d.qty(bar);
	}

	/**
	 * RK order state for a stock-in scan: HasPay once a settlement was uploaded for the order,
	 * UseOtherGYS / UseOtherCK when the order already exists with another supplier / store.
	 */
	synchronized String rkState(String dh, String ck, String gys) {
		Doc d = docs.get("RK\t" + dh);
		if (d == null) {
			return "isOK";
		}
		if (d.settled) {
			return "HasPay";
		}
		if (!d.other.equals(gys)) {
			return "UseOtherGYS";
		}
		if (!d.ck.equals(ck)) {
			return "UseOtherCK";
		}
		return "isOK";
	}

	/** Supplier locked: it already has stock-in orders, so its opening balance is fixed. */
	synchronized boolean supplierUsed(String gysbh) {
		for (Doc d : docs.values()) {
			if (d.type.equals("RK") && d.other.equals(gysbh)) {
				return true;
			}
		}
		return false;
	}

	/** Sum of the owed amounts (QKJE) of the supplier's stock-in orders. */
	synchronized double supplierOwed(String gysbh) {
		double t = 0;
		for (Doc d : docs.values()) {
			if (d.type.equals("RK") && d.other.equals(gysbh)) {
				t += d.qk;
			}
		}
		return t;
	}

	/** Records of a table (or the stock entries of one store / all stores) with id > after, in id order. */
	synchronized List<Rec> page(Map<String, Rec> table, int after) {
		List<Rec> r = new ArrayList<>();
		for (Rec x : table.values()) {
			if (x.id > after) {
				r.add(x);
			}
		}
		r.sort((a, b) -> Integer.compare(a.id, b.id));
		return r;
	}

	synchronized List<Stock> stockPage(String store, int after) {
		List<Stock> r = new ArrayList<>();
		for (Stock s : stock.values()) {
			if (s.id > after && (store == null || s.ck.equals(store))) {
				r.add(s);
			}
		}
		r.sort((a, b) -> Integer.compare(a.id, b.id));
		return r;
	}

	/**
	 * Applies one upload record (SENT.BAR, app-map.md §3.4). Returns false if the record cannot be
	 * read; it is then not acknowledged.
	 */
	synchronized boolean apply(String bar, boolean base64) {
		int cut = bar.indexOf('|');
		if (cut < 0) {
			return false;
		}
		String[] head = bar.substring(0, cut).split("-", -1);
		String[] body = bar.substring(cut + 1).split(",", -1);
		String type = head[0];
		try {
			for (int i = 1; i < head.length; i++) {
				head[i] = dec(head[i], base64);
			}
			switch (type) {
				case "RK":
				case "CK":
				case "PD":
				case "YK": {
					// {bar},qty,time,{ygbh}[,price[,flag]][,,,{remark}]
					String code = dec(body[0], base64);
					double qty = Double.parseDouble(body[1]);
					String price = body.length > 4 ? body[4] : "";
					Doc d = docFor(type, head[1]);
					if (d.lines.isEmpty()) {
						d.ck = head[2];
						d.other = head.length > 3 ? head[3] : "";
					}
					double[] line = d.lines.computeIfAbsent(code, k -> new double[2]);
					line[0] += qty;
					if (!price.isEmpty()) {
						line[1] = Double.parseDouble(price);
					}
					if (type.equals("RK")) {
						stock(head[2], code).qty += qty;
					} else if (type.equals("CK")) {
						stock(head[2], code).qty -= qty;
					} else if (type.equals("YK")) {
						stock(head[2], code).qty -= qty;
						stock(head[3], code).qty += qty;
					}
					// PD: the count is kept on the stock-take document; stock is not changed.
					return true;
				}
				case "RKDJ": {
					// {YFJE},{SFJE},{YHJE},{QKJE},{Remark},{Time},{YGBH}: every row is a change.
					Doc d = docFor("RK", head[1]);
					if (d.lines.isEmpty() && d.ck.isEmpty()) {
						d.ck = head[2];
						d.other = head[3];
					}
					double sf = Double.parseDouble(dec(body[1], base64));
					double yh = Double.parseDouble(dec(body[2], base64));
					d.yf += Double.parseDouble(dec(body[0], base64));
					d.sf += sf;
					d.yh += yh;
					d.qk += Double.parseDouble(dec(body[3], base64));
					if (sf != 0 || yh != 0) {
						d.settled = true;
					}
					return true;
				}
				case "UD":
					put(products, decAll(body, 11, base64));
					return true;
				case "UDGYS":
					put(suppliers, decAll(body, 13, base64));
					return true;
				case "UDKH":
					put(customers, decAll(body, 12, base64));
					return true;
				case "UDStore":
					put(stores, decAll(body, 2, base64));
					return true;
				default:
					return false;
			}
		} catch (RuntimeException e) {
			System.err.println("server: bad record " + bar + ": " + e);
			return false;
		}
	}

	private static String[] decAll(String[] body, int n, boolean base64) {
		if (body.length != n) {
			throw new IllegalArgumentException("expected " + n + " fields");
		}
		String[] r = new String[n];
		for (int i = 0; i < n; i++) {
			r[i] = dec(body[i], base64);
		}
		return r;
	}

	private static String dec(String s, boolean base64) {
		return base64 ? b64dec(s) : s;
	}

	/** Base64 as the app's Base64Util: GBK bytes, standard alphabet, no line breaks. */
	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(InventoryServer.GBK));
	}

	static String b64dec(String s) {
		return new String(Base64.getDecoder().decode(s.trim()), InventoryServer.GBK);
	}
}
