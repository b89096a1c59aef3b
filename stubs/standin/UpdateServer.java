// Stand-in for the app's update server: a small HTTP server on 127.0.0.1 that serves the files
// of a folder by request path (404 when missing). UpdateManager reaches it through the JVM's
// http.proxyHost/http.proxyPort, so requests come with absolute URIs; only the path is used.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

	private final HttpServer server;

	private UpdateServer(HttpServer server) {
		this.server = server;
	}

	/** Starts serving folder on 127.0.0.1:port; port 0 takes any free port. */
	public static UpdateServer start(File folder, int port) throws IOException {
		final File root = folder.getCanonicalFile();
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
				byte[] body = null;
				if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
					body = Files.readAllBytes(file.toPath());
				}
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".json")
							? "application/json" : "application/octet-stream");
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
		return new UpdateServer(server);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Arguments: folder [port]. Prints the port it listens on. */
	public static void main(String[] args) throws IOException {
		UpdateServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Update server on 127.0.0.1:" + s.port() + " serving " + args[0]);
		System.out.println("Use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
	}
}
