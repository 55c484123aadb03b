/*
 * Stand-in for the app's server, its maker's SOAP services (wsURLs, BasicTokenService,
 * wsApplications, wsAMPEntities, wsUsers, wsResources), which cannot be had: this project's own
 * small replacement. It answers the operations the app's client (es.raldetec.amplus.webservice)
 * calls, in the wire format that client writes and reads, from a data folder (stubs/server-data).
 *
 * From the command line, on 127.0.0.1 (port 8089 and stubs/server-data unless given):
 *     java -cp target/classes standin.server.SoapServer [port] [data folder]
 * In-process: SoapServer server = SoapServer.start(0, dataDir); server.getPort(); server.stop();
 * Each service answers POSTs at http://127.0.0.1:<port>/<service name>.svc: the app's setting
 * URLServices points at /wsURLs.svc, whose GetServices gives the others on the same host and port.
 *
 * The data folder is only read, at start (resources when asked); what changes lives in memory:
 * tokens, stored rows, passwords and the device infos sent (getDeviceInfos).
 *   users.xml                 clients (name, id) with their users: login, password, the ids of
 *                             their applications, and the fields GetUser answers
 *   app/<id>/application.xml  an application as GetFullApplicationLastestVersion answers it; each
 *                             Layout screen is <screen name>.html beside it, and the Layout's
 *                             FechaHora becomes the newest of those files' dates
 *   app/<id>/data/*.xml       rows of its entities, one element per row (as in DocumentElement)
 *   app/<id>/files, app/<id>/layout, client/<name>, amplus (paths.xml first), lang/<id>
 *                             the resources: a file is served when newer than the date asked;
 *                             lang/1 is a link to the app's own bundled language 1
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class SoapServer {

	/** Dates of resources and layouts, as the app writes them. */
	static final DateTimeFormatter AMPLUS_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	/** Dates of rows (FechaHora), as the app reads them. */
	static final DateTimeFormatter NET_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
	static final long TOKEN_LIFE_MS = 30 * 60 * 1000;
	static final Pattern HEX_CODE = Pattern.compile("_x([0-9A-Fa-f]{4})_");

	/** Name, namespace, contract, description and operations of each service. */
	static final String[][] SERVICES = {
		{"wsURLs", "http://AMPlus.raldetec.es/URLs", "IwsURL", "Servicios", "GetServices"},
		{"BasicTokenService", "http://AMPlus.raldetec.es/Security", "IBasicTokenService", "Autenticación", "Issue"},
		{"wsApplications", "http://AMPlus.raldetec.es/services", "IwsApplications", "Aplicaciones",
			"GetUserApplications GetFullApplicationLastestVersion"},
		{"wsAMPEntities", "http://AMPlus.raldetec.es/services", "IwsAMPEntities", "Datos de entidades",
			"GetDataEntity GetDataBlobEntity SetDataEntity SendDeviceInfo"},
		{"wsUsers", "http://AMPlus.raldetec.es/services", "IwsUsers", "Usuarios", "GetUser ChangePassword"},
		{"wsResources", "http://AMPlus.raldetec.es/services", "IwsResources", "Recursos",
			"GetResourcesLanguage GetResourcesAMPlus GetResourcesClient GetResourcesAppVersion GetResourcesAppLayout"}
	};

	/** Parts of an application that only GetFullApplicationLastestVersion gives. */
	static final List<String> FULL_ONLY = List.of("ActionBinding", "DataBinding", "Layout", "schemaVersion");

	/** A refusal the client gets as a fault. */
	static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	/** A token's user, and when the token expires unless used again. */
	static class Session {
		Element user;
		long expires;
	}

	HttpServer mHttp;
	File mDir;
	Element mClients;
	Map<String, Element> mApps = new LinkedHashMap<String, Element>();
	Map<String, Element> mEntities = new HashMap<String, Element>();
	Map<String, List<Map<String, String>>> mRows = new HashMap<String, List<Map<String, String>>>();
	Map<String, Session> mSessions = new HashMap<String, Session>();
	List<Map<String, String>> mDeviceInfos = new ArrayList<Map<String, String>>();

	public static SoapServer start(int port, File dataDir) throws Exception {
		SoapServer server = new SoapServer(dataDir);
		server.mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.mHttp.createContext("/", server::handle);
		server.mHttp.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		SoapServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
				new File(args.length > 1 ? args[1] : "stubs/server-data"));
		System.out.println("wsURLs at " + server.url("wsURLs"));
	}

	public int getPort() {
		return mHttp.getAddress().getPort();
	}

	public void stop() {
		mHttp.stop(0);
	}

	/** Each SendDeviceInfo received: the login that sent it and the deviceInfo fields. */
	public synchronized List<Map<String, String>> getDeviceInfos() {
		return new ArrayList<Map<String, String>>(mDeviceInfos);
	}

	SoapServer(File dir) throws Exception {
		mDir = dir;
		mClients = parse(new File(dir, "users.xml")).getDocumentElement();
		String now = netNow();
		for (File folder : list(new File(dir, "app"))) {
			Element app = parse(new File(folder, "application.xml")).getDocumentElement();
			Element layout = child(app, "Layout");
			long newest = 0;
			for (Element screen : children(child(child(layout, "LayoutDefinition"), "screens"))) {
				File html = new File(folder, screen.getAttribute("name") + ".html");
				screen.appendChild(app.getOwnerDocument().importNode(parse(html).getDocumentElement(), true));
				newest = Math.max(newest, html.lastModified());
			}
			child(layout, "FechaHora").setTextContent(
					LocalDateTime.ofInstant(Instant.ofEpochMilli(newest), ZoneId.systemDefault()).format(AMPLUS_DATE));
			mApps.put(appId(app), app);
			NodeList parts = child(app, "schemaVersion").getElementsByTagName("*");
			for (int i = 0; i < parts.getLength(); i++) {
				Element part = (Element) parts.item(i);
				if (part.getTagName().equals("entity") || part.getTagName().equals("EntityVersion")) {
					mEntities.put(text(part, "Name"), part);
				}
			}
			for (File file : list(new File(folder, "data"))) {
				for (Element element : children(parse(file).getDocumentElement())) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (Element column : children(element)) {
						row.put(column.getTagName(), column.getTextContent());
					}
					row.put("FechaHora", now);
					row.put("TipoOperacion", "I");
					mRows.computeIfAbsent(element.getTagName(), k -> new ArrayList<Map<String, String>>()).add(row);
				}
			}
		}
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			body = call(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("SoapAction"),
					parse(exchange.getRequestBody()).getDocumentElement());
		} catch (Exception e) {
			status = 500;
			body = "<s:Fault><faultcode>" + (e instanceof Refusal ? "s:Client" : "s:Server") + "</faultcode>"
					+ element("faultstring", e instanceof Refusal ? e.getMessage() : e.toString()) + "</s:Fault>";
		}
		byte[] bytes = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header></s:Header>"
				+ "<s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The body of the answer to the operation the SoapAction names on the service of the path. */
	String call(String path, String action, Element envelope) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1).replace(".svc", "");
		String operation = action == null ? "" : action.substring(action.lastIndexOf('/') + 1);
		boolean known = false;
		for (String[] service : SERVICES) {
			known |= service[0].equals(name) && (service[1] + "/" + service[2] + "/" + operation).equals(action)
					&& Arrays.asList(service[4].split(" ")).contains(operation);
		}
		if (!known) {
			throw new Refusal("Acción no admitida en " + path + ": " + action);
		}
		Element request = children(child(envelope, "Body")).stream().findFirst().orElse(null);
		if (operation.equals("GetServices")) {
			return getServices();
		}
		if (operation.equals("Issue")) {
			return issue(child(request, "credentials"));
		}
		Element user = user(child(envelope, "Header"));
		switch (operation) {
			case "GetUserApplications":
				return getUserApplications(user);
			case "GetFullApplicationLastestVersion":
				return getFullApplication(user, text(child(child(request, "appVersion"), "IdApplication"), "value"));
			case "GetDataEntity":
				return getDataEntity(user, request, false);
			case "GetDataBlobEntity":
				return getDataEntity(user, request, true);
			case "SetDataEntity":
				return setDataEntity(user, request);
			case "SendDeviceInfo":
				return sendDeviceInfo(user, child(request, "deviceInfo"));
			case "GetUser":
				return getUser(user);
			case "ChangePassword":
				user.setAttribute("password", text(request, "newPassword"));
				return "<ChangePasswordResponse></ChangePasswordResponse>";
			case "GetResourcesLanguage":
				return getResourcesLanguage(text(request, "date"));
			case "GetResourcesAMPlus":
				return resources(operation, text(request, "date"), new File(mDir, "amplus"), "paths.xml");
			case "GetResourcesClient":
				return resources(operation, text(request, "date"),
						new File(mDir, "client/" + ((Element) user.getParentNode()).getAttribute("name")), null);
			case "GetResourcesAppVersion":
				String appId = appId(app(user, text(child(child(request, "appVersion"), "IdApplication"), "value")));
				return resources(operation, text(request, "date"), new File(mDir, "app/" + appId + "/files"), null);
			default: // GetResourcesAppLayout
				String layout = text(child(child(request, "layout"), "Id"), "value");
				for (Element app : apps(user)) {
					if (layout.equals(text(child(child(app, "Layout"), "Id"), "value"))) {
						return resources(operation, text(request, "date"),
								new File(mDir, "app/" + appId(app) + "/layout"), null);
					}
				}
				throw new Refusal("Diseño desconocido: " + layout);
		}
	}

	String getServices() {
		StringBuilder sb = new StringBuilder("<GetServicesResponse><Services>");
		for (String[] service : SERVICES) {
			if (!service[0].equals("wsURLs")) {
				sb.append("<ServiceInfo>").append(element("ContractName", service[2]))
						.append(element("Description", service[3])).append(element("Name", service[0]))
						.append(element("Namespace", service[1])).append(element("URL", url(service[0])))
						.append("</ServiceInfo>");
			}
		}
		return sb.append("</Services></GetServicesResponse>").toString();
	}

	String url(String service) {
		return "http://" + mHttp.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/" + service + ".svc";
	}

	String issue(Element credentials) {
		Element user = null;
		for (Element client : children(mClients)) {
			if (client.getAttribute("name").equals(text(credentials, "Client"))) {
				for (Element u : children(client)) {
					if (u.getAttribute("login").equals(text(credentials, "Login"))) {
						user = u;
					}
				}
			}
		}
		if (user == null || !user.getAttribute("password").equals(text(credentials, "Passwd"))) {
			throw new Refusal("Cliente, usuario o contraseña incorrectos");
		}
		Session session = new Session();
		session.user = user;
		session.expires = System.currentTimeMillis() + TOKEN_LIFE_MS;
		String token = UUID.randomUUID().toString();
		mSessions.put(token, session);
		return "<IssueResponse>" + element("token", token) + "</IssueResponse>";
	}

	/** The user of the header's SecurityToken, whose life starts again. */
	Element user(Element header) {
		String token = header == null ? null : text(header, "SecurityToken");
		Session session = mSessions.get(token);
		long now = System.currentTimeMillis();
		if (session == null || session.expires < now) {
			mSessions.remove(token);
			throw new Refusal("El token de seguridad no es válido o ha caducado");
		}
		session.expires = now + TOKEN_LIFE_MS;
		return session.user;
	}

	List<Element> apps(Element user) {
		List<Element> apps = new ArrayList<Element>();
		for (String id : user.getAttribute("applications").split("[\\s,]+")) {
			if (mApps.containsKey(id)) {
				apps.add(mApps.get(id));
			}
		}
		return apps;
	}

	Element app(Element user, String id) {
		for (Element app : apps(user)) {
			if (appId(app).equals(id)) {
				return app;
			}
		}
		throw new Refusal("Aplicación desconocida: " + id);
	}

	static String appId(Element app) {
		return text(child(app, "IdApplication"), "value");
	}

	String getUserApplications(Element user) {
		StringBuilder sb = new StringBuilder("<GetUserApplicationsResponse><appVersions>");
		for (Element app : apps(user)) {
			sb.append("<ApplicationVersion>");
			for (Element part : children(app)) {
				if (!FULL_ONLY.contains(part.getTagName())) {
					write(sb, part);
				}
			}
			sb.append("</ApplicationVersion>");
		}
		return sb.append("</appVersions></GetUserApplicationsResponse>").toString();
	}

	String getFullApplication(Element user, String id) {
		StringBuilder sb = new StringBuilder("<GetFullApplicationLastestVersionResponse><appVersion>");
		for (Element part : children(app(user, id))) {
			write(sb, part);
		}
		return sb.append("</appVersion></GetFullApplicationLastestVersionResponse>").toString();
	}

	/** The schema (EntityVersion) of an entity of the user's applications. */
	Element entity(Element user, String name) {
		Element entity = mEntities.get(name);
		if (entity == null || apps(user).stream().noneMatch(app -> app.getOwnerDocument() == entity.getOwnerDocument())) {
			throw new Refusal("Entidad desconocida: " + name);
		}
		return entity;
	}

	/** The names of the entity's columns whose tag holds the value. */
	static List<String> columns(Element entity, String tag, String value) {
		List<String> names = new ArrayList<String>();
		for (Element field : children(child(entity, "Columns"))) {
			if (value.equals(text(field, tag))) {
				names.add(text(field, "Name"));
			}
		}
		return names;
	}

	/** One page of the rows that pass the filters: without binary columns, or with only keys and them. */
	String getDataEntity(Element user, Element request, boolean blob) {
		String name = text(child(request, "entityVersion"), "Name");
		Element entity = entity(user, name);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(mRows.getOrDefault(name, List.of()));
		for (Element filter : children(child(child(request, "filter"), "filters"))) {
			String field = text(filter, "Campo");
			rows.removeIf(row -> !matches(row.getOrDefault(field, ""), text(filter, "operador"), text(filter, "Valor")));
		}
		int size = Integer.parseInt(text(request, "nRegistros"));
		int from = Math.min(Integer.parseInt(text(request, "nPagina")) * size, rows.size());
		String tag = blob ? "GetDataBlobEntityResponse" : "GetDataEntityResponse";
		StringBuilder sb = new StringBuilder("<" + tag + ">").append(element("FechaHora", netNow()));
		entityData(sb, name, entity, rows.subList(from, Math.min(from + size, rows.size())), blob);
		return sb.append("</" + tag + ">").toString();
	}

	static boolean matches(String value, String operator, String filter) {
		switch (operator) {
			case "Igual":
				return compare(value, filter) == 0;
			case "Distinto":
				return compare(value, filter) != 0;
			case "Mayor":
				return compare(value, filter) > 0;
			case "Mayor_Igual":
				return compare(value, filter) >= 0;
			case "Menor":
				return compare(value, filter) < 0;
			case "Menor_Igual":
				return compare(value, filter) <= 0;
			case "LIKE":
				String regex = Arrays.stream(filter.toLowerCase().split(""))
						.map(c -> c.equals("%") ? ".*" : c.equals("_") ? "." : Pattern.quote(c))
						.collect(Collectors.joining());
				return value.toLowerCase().matches(regex);
			default:
				throw new Refusal("Operador desconocido: " + operator);
		}
	}

	/** Compares as numbers, else as dates, else as text. */
	static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			Instant x = instant(a);
			Instant y = instant(b);
			return x != null && y != null ? x.compareTo(y) : a.compareTo(b);
		}
	}

	static Instant instant(String date) {
		try {
			return OffsetDateTime.parse(date).toInstant();
		} catch (RuntimeException e) {
			try {
				return LocalDateTime.parse(date, AMPLUS_DATE).atZone(ZoneId.systemDefault()).toInstant();
			} catch (RuntimeException e2) {
				return null;
			}
		}
	}

	/**
	 * Stores each row sent: a row whose keys match a stored one changes it, any other is added,
	 * its empty autonumeric keys given the next number. Answers the rows as stored.
	 */
	String setDataEntity(Element user, Element request) throws Exception {
		String name = text(child(request, "entityVersion"), "Name");
		Element entity = entity(user, name);
		List<String> keys = columns(entity, "PK", "true");
		List<String> numbered = columns(entity, "Autonumerico", "1");
		List<Map<String, String>> table = mRows.computeIfAbsent(name, k -> new ArrayList<Map<String, String>>());
		List<Map<String, String>> stored = new ArrayList<Map<String, String>>();
		String data = text(child(request, "entityData"), "XmlDataSerialized");
		String now = netNow();
		for (Element element : data.isBlank() ? List.<Element>of() : children(parse(data).getDocumentElement())) {
			Map<String, String> sent = new LinkedHashMap<String, String>();
			for (Element column : children(element)) {
				sent.put(HEX_CODE.matcher(column.getTagName()).replaceAll(
						m -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16)))),
						column.getTextContent());
			}
			Map<String, String> row = find(table, keys, sent);
			String operation = "U";
			if (row == null) {
				for (String key : numbered) {
					if (sent.getOrDefault(key, "").isEmpty()) {
						sent.put(key, next(table, key));
					}
				}
				row = new LinkedHashMap<String, String>();
				table.add(row);
				operation = "I";
			}
			row.putAll(sent);
			row.remove("$PK");
			row.put("FechaHora", now);
			row.put("TipoOperacion", operation);
			stored.add(row);
		}
		StringBuilder sb = new StringBuilder("<SetDataEntityResponse>");
		entityData(sb, name, entity, stored, false);
		return sb.append("</SetDataEntityResponse>").toString();
	}

	static Map<String, String> find(List<Map<String, String>> table, List<String> keys, Map<String, String> sent) {
		if (keys.isEmpty() || keys.stream().anyMatch(key -> sent.getOrDefault(key, "").isEmpty())) {
			return null;
		}
		for (Map<String, String> row : table) {
			if (keys.stream().allMatch(key -> sent.get(key).equals(row.get(key)))) {
				return row;
			}
		}
		return null;
	}

	static String next(List<Map<String, String>> table, String key) {
		long max = 0;
		for (Map<String, String> row : table) {
			try {
				max = Math.max(max, Long.parseLong(row.getOrDefault(key, "")));
			} catch (NumberFormatException e) {
				// not a number: not counted
			}
		}
		return String.valueOf(max + 1);
	}

	/** An entityData of rows, each with its key as $PK; binary columns only (with the keys) if blob. */
	static void entityData(StringBuilder sb, String table, Element entity, List<Map<String, String>> rows, boolean blob) {
		List<String> keys = columns(entity, "PK", "true");
		List<String> binaries = columns(entity, "fieldType", "BINARY");
		sb.append("<entityData><XmlDataSerialized><DocumentElement>");
		for (Map<String, String> row : rows) {
			sb.append('<').append(table).append('>');
			for (Map.Entry<String, String> column : row.entrySet()) {
				if (blob ? keys.contains(column.getKey()) || binaries.contains(column.getKey())
						: !binaries.contains(column.getKey())) {
					column(sb, column.getKey(), column.getValue());
				}
			}
			column(sb, "$PK", keys.stream().map(key -> row.getOrDefault(key, "")).collect(Collectors.joining("|")));
			sb.append("</").append(table).append('>');
		}
		sb.append("</DocumentElement></XmlDataSerialized><XmlRowState>");
		for (int i = 0; i < rows.size(); i++) {
			sb.append("<string>Unchanged</string>");
		}
		sb.append("</XmlRowState></entityData>");
	}

	/** A column as the app names it ("$" as _x0024_); an empty one is left out, as the app does. */
	static void column(StringBuilder sb, String name, String value) {
		if (!value.isEmpty()) {
			sb.append(element(name.replace("$", "_x0024_"), value));
		}
	}

	String sendDeviceInfo(Element user, Element deviceInfo) {
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("Login", user.getAttribute("login"));
		for (Element field : children(deviceInfo)) {
			info.put(local(field), field.getTextContent());
		}
		mDeviceInfos.add(info);
		return "<SendDeviceInfoResponse></SendDeviceInfoResponse>";
	}

	String getUser(Element user) {
		StringBuilder sb = new StringBuilder("<GetUserResponse><user>")
				.append(element("rfClient", ((Element) user.getParentNode()).getAttribute("id")));
		for (Element part : children(user)) {
			write(sb, part);
		}
		return sb.append("</user></GetUserResponse>").toString();
	}

	/** The files of dir newer than the date, first (when any is sent) always sent along. */
	String resources(String operation, String date, File dir, String first) throws IOException {
		long since = millis(date);
		List<File> files = new ArrayList<File>();
		for (File file : list(dir)) {
			if (file.lastModified() > since && !file.getName().equals(first)) {
				files.add(file);
			}
		}
		if (first != null && !files.isEmpty()) {
			files.add(0, new File(dir, first));
		}
		StringBuilder sb = new StringBuilder("<" + operation + "Response>")
				.append(element("date", LocalDateTime.now().format(AMPLUS_DATE))).append("<resources>");
		for (File file : files) {
			resource(sb, "Resource", file, true);
		}
		return sb.append("</resources></" + operation + "Response>").toString();
	}

	/** Each language with a file newer than the date, with the content of its newer files. */
	String getResourcesLanguage(String date) throws IOException {
		long since = millis(date);
		StringBuilder sb = new StringBuilder("<GetResourcesLanguageResponse>")
				.append(element("date", LocalDateTime.now().format(AMPLUS_DATE))).append("<resources>");
		for (File dir : list(new File(mDir, "lang"))) {
			File[] files = {new File(dir, "language.xml"), new File(dir, "appListScreen.html"), new File(dir, "loginScreen.html")};
			if (Arrays.stream(files).anyMatch(file -> file.lastModified() > since)) {
				sb.append("<ResourceIdioma><IdIdioma>").append(id(dir.getName())).append("</IdIdioma>");
				resource(sb, "ficheroIdioma", files[0], files[0].lastModified() > since);
				resource(sb, "listaApp", files[1], files[1].lastModified() > since);
				resource(sb, "login", files[2], files[2].lastModified() > since);
				sb.append("</ResourceIdioma>");
			}
		}
		return sb.append("</resources></GetResourcesLanguageResponse>").toString();
	}

	static long millis(String amplusDate) {
		return LocalDateTime.parse(amplusDate, AMPLUS_DATE).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** A Resource: its number in its folder, mime type, name and (if content) base64 content. */
	static void resource(StringBuilder sb, String tag, File file, boolean content) throws IOException {
		String mime = URLConnection.guessContentTypeFromName(file.getName());
		sb.append('<').append(tag).append('>')
				.append(element("Fichero", content ? Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())) : ""))
				.append("<Id>").append(id(String.valueOf(Arrays.asList(list(file.getParentFile())).indexOf(file) + 1))).append("</Id>")
				.append(element("Mime", mime != null ? mime : "application/octet-stream"))
				.append(element("Nombre", file.getName()))
				.append("</").append(tag).append('>');
	}

	static String netNow() {
		return OffsetDateTime.now().format(NET_DATE);
	}

	// XML

	static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		return builder.parse(in);
	}

	static Document parse(File file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			return parse(in);
		}
	}

	static Document parse(String xml) throws Exception {
		return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	static File[] list(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	/** A name without its namespace prefix. */
	static String local(Node node) {
		return node.getNodeName().substring(node.getNodeName().indexOf(':') + 1);
	}

	static List<Element> children(Element parent) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				children.add((Element) node);
			}
		}
		return children;
	}

	static Element child(Element parent, String name) {
		for (Element child : children(parent)) {
			if (local(child).equals(name)) {
				return child;
			}
		}
		return null;
	}

	static String text(Element parent, String name) {
		Element child = child(parent, name);
		return child == null ? null : child.getTextContent();
	}

	static String id(String value) {
		return "<value i:type=\"b:long\" xmlns:b=\"http://www.w3.org/2001/XMLSchema\">" + escape(value) + "</value>";
	}

	static String element(String name, String text) {
		return "<" + name + ">" + escape(text) + "</" + name + ">";
	}

	/** A copy of the node, blank text and comments left out. */
	static void write(StringBuilder sb, Node node) {
		if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
			if (!node.getNodeValue().isBlank()) {
				sb.append(escape(node.getNodeValue()));
			}
		} else if (node.getNodeType() == Node.ELEMENT_NODE) {
			sb.append('<').append(node.getNodeName());
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				sb.append(' ').append(attributes.item(i).getNodeName()).append("=\"")
						.append(escape(attributes.item(i).getNodeValue())).append('"');
			}
			sb.append('>');
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				write(sb, child);
			}
			sb.append("</").append(node.getNodeName()).append('>');
		}
	}

	/**
	 * Text for the client, which turns every &lt; and &gt; of an answer into markup before
	 * parsing: markup characters, carriage returns and non-ASCII go as character references.
	 */
	static String escape(String text) {
		StringBuilder sb = new StringBuilder();
		text.codePoints().forEach(c -> {
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<' || c == '>' || c == '"' || c == '\r' || c > 126) {
				sb.append("&#").append(c).append(';');
			} else {
				sb.appendCodePoint(c);
			}
		});
		return sb.toString();
	}
}
