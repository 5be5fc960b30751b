/*
 * Stand-in for the venue's content server (XML feeds, images and push registration) and for the
 * tinyurl.com link shortener, which cannot be reached here. With stubs/hosts given to the JVM
 * (-Djdk.net.hosts.file), both host names lead to this server on 127.0.0.1 port 80.
 *
 * Data directory: one XML file per feed, saved in ISO-8859-1, each holding the whole channel.
 *   /feeds/eventos.php, videos.php, galerias.php, ofertas.php  -> eventos.xml, videos.xml,
 *        galerias.xml, ofertas.xml, paged by ini and fin
 *   /feeds/galeria.php?titulo=T                                -> galeria_T.xml, paged
 *   /feeds/banner.php?seccion=S                                -> banner_S.xml
 *   /feeds/robapaginas.php?seccion=S                           -> robapaginas_S.xml
 *   /feeds/club.php, vip.php, clubfotos.php, musica.php        -> club.xml, vip.xml,
 *        clubfotos.xml, musica.xml
 *   /img/NAME                                                  -> img/NAME
 * Paging keeps items ini..fin (1-based, inclusive; by default all of them) and every feed's
 * <total> is set to the file's full item count. A missing file gives 404.
 *
 * /push/alta.php, update.php and baja.php keep registrations in memory (id_usuario -> request
 * parameters); stop() forgets them and restarts the id counter. /api-create.php?url=U answers
 * http://tinyurl.com/CODE, CODE taken from the SHA-256 of U.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VenueServer implements HttpHandler {

	private static final Pattern ITEM = Pattern.compile("(?s)<item>.*?</item>");
	private static final Pattern TOTAL = Pattern.compile("(?s)<total>.*?</total>");

	private static HttpServer server;
	private static ExecutorService executor;

	private final File dataDir;
	private final Map<String, Map<String, String>> registros = new HashMap<String, Map<String, String>>();
	private int ultimoId = 0;

	private VenueServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public static synchronized void start(File dataDir) {
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new VenueServer(dataDir));
		server.start();
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
		executor = null;
	}

	public static void main(String[] args) {
		start(new File(args.length > 0 ? args[0] : "stubs/data"));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/feeds/") && path.endsWith(".php")) {
				feed(ex, path.substring(7, path.length() - 4), q);
			} else if (path.startsWith("/img/")) {
				byte[] img = leer(new File(dataDir, "img"), path.substring(5));
				send(ex, img == null ? 404 : 200, img == null ? "text/plain" : "image/png", img);
			} else if (path.startsWith("/push/")) {
				push(ex, path.substring(6), q);
			} else if (path.equals("/api-create.php")) {
				String url = q.get("url");
				if (url == null || url.isEmpty()) {
					send(ex, 400, "text/plain", null);
				} else {
					// Unlike tinyurl.com, which stores each link and redirects its short address
					// there, nothing is stored here: the code is the first six bytes of the URL's
					// SHA-256 in base 36, and a request for the short address gets 404.
					send(ex, 200, "text/plain", ("http://tinyurl.com/" + codigo(url)).getBytes("US-ASCII"));
				}
			} else {
				send(ex, 404, "text/plain", null);
			}
		} catch (NumberFormatException e) {
			send(ex, 400, "text/plain", null);
		} finally {
			ex.close();
		}
	}

	private void feed(HttpExchange ex, String nombre, Map<String, String> q) throws IOException {
		String fichero;
		if (nombre.equals("galeria")) {
			fichero = "galeria_" + q.get("titulo");
		} else if (nombre.equals("banner") || nombre.equals("robapaginas")) {
			fichero = nombre + "_" + q.get("seccion");
		} else if (Arrays.asList("eventos", "videos", "galerias", "ofertas", "club", "vip", "clubfotos", "musica").contains(nombre)) {
			fichero = nombre;
		} else {
			send(ex, 404, "text/plain", null);
			return;
		}
		byte[] datos = leer(dataDir, fichero + ".xml");
		if (datos == null) {
			send(ex, 404, "text/plain", null);
			return;
		}
		int ini = q.containsKey("ini") ? Integer.parseInt(q.get("ini")) : 1;
		int fin = q.containsKey("fin") ? Integer.parseInt(q.get("fin")) : Integer.MAX_VALUE;

		// Keep items ini..fin and set <total> to the count of all items in the file.
		String xml = TOTAL.matcher(new String(datos, "ISO-8859-1")).replaceAll("");
		Matcher m = ITEM.matcher(xml);
		StringBuffer sb = new StringBuffer();
		int n = 0;
		while (m.find()) {
			n++;
			m.appendReplacement(sb, n >= ini && n <= fin ? Matcher.quoteReplacement(m.group()) : "");
		}
		m.appendTail(sb);
		xml = sb.toString().replaceFirst("<channel>", "<channel>\n<total>" + n + "</total>");
		send(ex, 200, "text/xml; charset=ISO-8859-1", xml.getBytes("ISO-8859-1"));
	}

	private void push(HttpExchange ex, String accion, Map<String, String> q) throws IOException {
		String status = "ERROR", code = "", id = "";
		synchronized (registros) {
			if (accion.equals("alta.php")) {
				String key = q.get("key");
				for (Map.Entry<String, Map<String, String>> r : registros.entrySet()) {
					if (r.getValue().get("key").equals(key)) {
						code = "E200002";
						id = r.getKey();
					}
				}
				if (key != null && !key.isEmpty() && id.isEmpty()) {
					id = String.valueOf(++ultimoId);
					registros.put(id, q);
					status = "OK";
					code = "0";
				}
			} else if (accion.equals("update.php")) {
				Map<String, String> r = registros.get(q.get("id_usuario"));
				if (r != null && q.get("key") != null) {
					r.putAll(q);
					status = "OK";
					code = "0";
					id = q.get("id_usuario");
				}
			} else if (accion.equals("baja.php")) {
				if (registros.remove(q.get("id_usuario")) != null) {
					status = "OK";
					code = "0";
					id = q.get("id_usuario");
				}
			} else {
				send(ex, 404, "text/plain", null);
				return;
			}
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<respuesta><status>" + status + "</status><code>" + code
				+ "</code><id_usuario>" + id + "</id_usuario></respuesta>\n";
		send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes("UTF-8"));
	}

	/** The file's bytes, or null when it is missing or the name would leave dir. */
	private static byte[] leer(File dir, String nombre) throws IOException {
		if (nombre.contains("/") || nombre.contains("\\") || nombre.startsWith(".")) return null;
		File f = new File(dir, nombre);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private static String codigo(String url) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(url.getBytes("UTF-8"));
			return new BigInteger(1, Arrays.copyOf(h, 6)).toString(36);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String par : raw.split("&")) {
			int i = par.indexOf('=');
			String k = i < 0 ? par : par.substring(0, i);
			String v = i < 0 ? "" : par.substring(i + 1);
			q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(status, cuerpo == null ? -1 : cuerpo.length);
		if (cuerpo != null) {
			OutputStream out = ex.getResponseBody();
			out.write(cuerpo);
			out.close();
		}
	}
}
