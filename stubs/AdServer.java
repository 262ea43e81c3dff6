/*
 * Stand-in for the ad server and the install tracker, which are outside services and not rebuilt.
 * Run it in a JVM of its own from the project root: java stubs/AdServer.java (ports 80 and 443 need root).
 *  - http :80  GET /image/<name> serves stubs/<name> and appends the request's path and query to
 *              target/image-requests.txt.
 *  - https :443 (stubs/adtracker.p12, self-signed for adtracker.example and rsense-ad.adnetwork.example)
 *              GET /rsense/rsense_remon_ad_xml.rc answers with stubs/<cid>.xml, or resultcode 1 for
 *              an unknown cid; POST /tracker/app_tracker.html appends the body as one line to
 *              target/tracker-records.txt and answers {"ResultCode":"200"}.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {
	static final Path STUBS = Paths.get("stubs");
	static final Path RECORDS = Paths.get("target", "tracker-records.txt");
	static final Path IMAGE_REQUESTS = Paths.get("target", "image-requests.txt");
	static final char[] PASSWORD = "standin".toCharArray();

	public static void main(String[] args) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
		http.createContext("/image/", exchange -> {
			append(IMAGE_REQUESTS, exchange.getRequestURI().toString());
			Path file = STUBS.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
			if (Files.isRegularFile(file)) {
				send(exchange, "image/png", Files.readAllBytes(file));
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		http.start();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(STUBS.resolve("adtracker.p12").toFile())) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/rsense/rsense_remon_ad_xml.rc", AdServer::adReply);
		https.createContext("/tracker/app_tracker.html", exchange -> {
			append(RECORDS, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			send(exchange, "application/json", "{\"ResultCode\":\"200\"}".getBytes(StandardCharsets.UTF_8));
		});
		https.start();
		System.out.println("AdServer: http :80, https :443");
	}

	static void adReply(HttpExchange exchange) throws IOException {
		String cid = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("cid=")) {
				cid = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
			}
		}
		Path file = cid != null && cid.matches("[A-Za-z0-9_-]+") ? STUBS.resolve(cid + ".xml") : null;
		byte[] body = file != null && Files.isRegularFile(file) ? Files.readAllBytes(file)
				: "<Results><item><resultcode>1</resultcode><reason>unknown cid</reason></item></Results>"
						.getBytes(StandardCharsets.UTF_8);
		send(exchange, "text/xml; charset=utf-8", body);
	}

	static void append(Path file, String line) throws IOException {
		Files.createDirectories(file.getParent());
		Files.write(file, (line.replace("\n", " ") + "\n").getBytes(StandardCharsets.ISO_8859_1),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
