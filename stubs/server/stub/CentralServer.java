/*
 * Stand-in for the dispatch central and the update server, which can't be had here: one small
 * HTTP server on loopback. The app reaches it through the JVM's http.proxyHost/http.proxyPort,
 * so the URLs in the app stay as written. Drivers, passwords, no-price subscribers, cancel
 * motives and the offered version come from central.json beside it; the services the app sends
 * are kept in memory and answer the queries.
 *
 * Run: java stub.CentralServer [port] [apk file]
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CentralServer {

	/** Date format of the app's Utils.dateToString. */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	private final JsonObject data;
	private final File apk;
	private final Map<String, List<JsonObject>> servicios = new HashMap<String, List<JsonObject>>();
	private HttpServer server;

	public CentralServer(JsonObject data, File apk) {
		this.data = data;
		this.apk = apk;
	}

	public static JsonObject loadData() throws IOException {
		File file = new File(System.getProperty("central.data", "stubs/server/central.json"));
		try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	/** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The services kept for a driver, in the order they arrived. */
	public synchronized List<JsonObject> getServicios(String taxista) {
		return new ArrayList<JsonObject>(servicios.getOrDefault(taxista, new ArrayList<JsonObject>()));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/version")) {
				send(exchange, 200, data.getAsJsonObject("version").toString().getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(exchange.getRequestMethod()) && path.endsWith(".apk")) {
				if (apk == null || !apk.exists()) {
					send(exchange, 404, new byte[0]);
				} else {
					send(exchange, 200, Files.readAllBytes(apk.toPath()));
				}
			} else {
				JsonObject request;
				try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
					request = JsonParser.parseReader(reader).getAsJsonObject();
				}
				send(exchange, 200, answer(request.getAsJsonObject("params")).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized JsonObject answer(JsonObject params) {
		JsonObject result = new JsonObject();
		JsonObject body = new JsonObject();
		body.addProperty("milis", System.currentTimeMillis());
		result.add("data", body);
		String taxista = string(params, "taxista");
		JsonElement password = data.getAsJsonObject("taxistas").get(taxista == null ? "" : taxista);
		if (password == null || !password.getAsString().equals(string(params, "password"))) {
			result.addProperty("error", 1);
			return result;
		}
		result.addProperty("error", 0);
		String ws = string(params, "ws");
		if ("con".equals(ws)) {
			JsonArray abonados = new JsonArray();
			for (JsonElement codigo : data.getAsJsonArray("abonadosSinPrecio")) {
				JsonObject abonado = new JsonObject();
				abonado.add("codigo", codigo);
				abonados.add(abonado);
			}
			body.add("abonados", abonados);
			body.add("motivos", data.getAsJsonArray("motivos"));
		} else if ("ese".equals(ws) || "ase".equals(ws)) {
			JsonObject servicio = params.deepCopy();
			servicio.remove("password");
			if ("ase".equals(ws)) {
				servicio.addProperty("anulacion", descripcionMotivo(string(params, "anulacion")));
			}
			servicios.computeIfAbsent(taxista, k -> new ArrayList<JsonObject>()).add(servicio);
		} else if ("cse".equals(ws)) {
			long from = parse(string(params, "from"));
			long to = parse(string(params, "to"));
			JsonArray lista = new JsonArray();
			for (JsonObject servicio : servicios.getOrDefault(taxista, new ArrayList<JsonObject>())) {
				long fecha = parse(string(servicio, "fecha"));
				if (fecha >= from && fecha <= to) {
					JsonObject item = new JsonObject();
					for (String campo : new String[] {"numero_despacho", "fecha", "abonado", "importe", "anulacion"}) {
						if (servicio.has(campo)) {
							item.add(campo, servicio.get(campo));
						}
					}
					lista.add(item);
				}
			}
			body.add("servicios", lista);
		} else {
			result.addProperty("error", 2);
		}
		return result;
	}

	private String descripcionMotivo(String codigo) {
		for (JsonElement motivo : data.getAsJsonArray("motivos")) {
			if (motivo.getAsJsonObject().get("codigo").getAsString().equals(codigo)) {
				return motivo.getAsJsonObject().get("descripcion").getAsString();
			}
		}
		return codigo;
	}

	private static String string(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static long parse(String fecha) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(fecha).getTime();
		} catch (ParseException | NullPointerException e) {
			throw new IllegalArgumentException("Fecha incorrecta " + fecha);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File apk = args.length > 1 ? new File(args[1]) : null;
		CentralServer central = new CentralServer(loadData(), apk);
		System.out.println("Central stand-in on 127.0.0.1:" + central.start(port)
				+ " (app JVM: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
	}
}
