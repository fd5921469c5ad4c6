package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for every server the game talks to: the game's data server and the web services
 * (Flurry rewards, ad networks, newsletter, game catalogue, offers). It serves a folder on
 * localhost: GET answers the file at the request's path (the query is left aside) with its
 * length, or 404 when there is none; POST appends its body, with a line break, to the file at
 * that path and answers 200. It takes no part in the game's code.
 *
 * Run alone: java standin.Server <folder> <port>
 */
public class Server {
	private final HttpServer mServer;
	private final File mFolder;

	public Server(File folder, int port) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public File getFolder() {
		return mFolder;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		File file = new File(mFolder, exchange.getRequestURI().getPath());
		byte[] body = null;
		int status = 200;
		if ("POST".equals(exchange.getRequestMethod())) {
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file, true)) {
				out.write(exchange.getRequestBody().readAllBytes());
				out.write('\n');
			}
		} else if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else {
			status = 404;
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null && !"HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		new Server(new File(args[0]), Integer.parseInt(args[1]));
	}
}
