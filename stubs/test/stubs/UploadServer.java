// Stand-in for the upload and rank server at http://upload.example/FunnyFace/: stores each upload
// as the next numbered picture in a folder and ranks them newest first.
// java UploadServer.java PORT FOLDER; the app reaches it through http.proxyHost and http.proxyPort.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public class UploadServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	public static HttpServer start(int port, final File folder) throws IOException {
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/FunnyFace/android_hup.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				String ext = query != null && query.startsWith("ext=") ? query.substring(4) : ".png";
				byte[] body = exchange.getRequestBody().readAllBytes();
				String name = (count(folder) + 1) + ext;
				Files.write(new File(folder, name).toPath(), body);
				reply(exchange, "Stored " + name + ", " + body.length + " bytes");
			}
		});
		server.createContext("/FunnyFace/toprank.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String[] names = folder.list();
				Arrays.sort(names, new Comparator<String>() {
					public int compare(String a, String b) {
						return number(b) - number(a);
					}
				});
				StringBuilder list = new StringBuilder();
				for (String name : names)
					list.append(name).append('\n');
				reply(exchange, list.toString());
			}
		});
		server.start();
		return server;
	}

	private static int count(File folder) {
		return folder.list().length;
	}

	private static int number(String name) {
		return Integer.parseInt(name.substring(0, name.indexOf('.')));
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
