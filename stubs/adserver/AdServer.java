// Stand-in for the ad server that AdsClient.fetchAdsEnabled asks; reach it by starting the
// emulator with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
package adserver;

import java.io.IOException;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class AdServer {
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.getRequestBody().close();
				ex.getResponseHeaders().set("VservAppAdsEnabled", "Yes");
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}
}
