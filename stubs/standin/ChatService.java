// Stand-in for the chat library's chat service: a small HTTP server on 127.0.0.1. POST /messages
// stores the JSON body and answers {"id":"<n>","status":"arrived"}; POST /messages/resend does the
// same while an agent is online, else answers 503 {"error":"no service online"}. Other paths: 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ChatService {

	private final HttpServer server;
	private final List<String> messages = new ArrayList<String>();
	private volatile boolean agentOnline;

	private ChatService(HttpServer server) {
		this.server = server;
	}

	/** Starts on 127.0.0.1:port (0 takes any free port), no agent online. */
	public static ChatService start(int port) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final ChatService service = new ChatService(server);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				service.handle(exchange);
			}
		});
		server.start();
		return service;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int code;
		String answer;
		if (!"POST".equals(exchange.getRequestMethod())
				|| !(path.equals("/messages") || path.equals("/messages/resend"))) {
			code = 404;
			answer = "{\"error\":\"not found\"}";
		} else if (path.equals("/messages/resend") && !agentOnline) {
			code = 503;
			answer = "{\"error\":\"no service online\"}";
		} else {
			String id;
			synchronized (messages) {
				messages.add(read(exchange.getRequestBody()));
				id = String.valueOf(messages.size());
			}
			code = 200;
			answer = "{\"id\":\"" + id + "\",\"status\":\"arrived\"}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
		exchange.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	/** Whether an agent is online: while not, resends fail with "no service online". */
	public void setAgentOnline(boolean online) {
		agentOnline = online;
	}

	/** The stored message bodies (JSON), oldest first; message id n is entry n - 1. */
	public List<String> messages() {
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Arguments: [port] [online]. Prints the port it listens on. */
	public static void main(String[] args) throws IOException {
		ChatService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		s.setAgentOnline(args.length > 1 && "online".equals(args[1]));
		System.out.println("Chat service on 127.0.0.1:" + s.port()
				+ (s.agentOnline ? " (agent online)" : " (no agent online)"));
		System.out.println("Use -Dchat.service.url=http://127.0.0.1:" + s.port());
	}
}
