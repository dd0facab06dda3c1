/*
 * Stand-in for the app's content server: the hosts under .example that the app names can't be
 * reached here. The app reaches this server through the JVM's proxy setting (http.proxyHost,
 * http.proxyPort), so no URL in the app changes. It answers by path and query, whatever the host,
 * computing each answer from the data folder's catalog.xml, and serves any other file of the data
 * folder by name:
 *   content_api.php?Page=recommend          the recommended items as written
 *   vod_api.php?Page=P | PID=n | Year=y | Title=t
 *                                           the videos of category P, of the n-th speaker of the
 *                                           People list, of year y, of title t
 *   schitem_api.php?Type=People|Year|Title  one item per distinct speaker (People, PID), year, title
 * catalog.xml holds <catalog><recommend><item>…</item></recommend><videos><item Category="P">
 * <Title/><VideoDate/><People/><RTSP/><Photo/><Description/></item></videos></catalog>.
 *
 * Run: java stubs/ContentServer.java DATA_DIR PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContentServer {

	private final Path data;
	private final HttpServer server;

	public ContentServer(Path data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ContentServer server = new ContentServer(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("ContentServer on 127.0.0.1:" + server.port() + " serving " + args[0]);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		byte[] body;
		try {
			body = respond(name, query);
		} catch (Exception e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private byte[] respond(String name, Map<String, String> query) throws Exception {
		if (name.equals("content_api.php") && "recommend".equals(query.get("Page")))
			return root(items("recommend"));
		if (name.equals("vod_api.php") && !query.isEmpty())
			return root(videos(query));
		if (name.equals("schitem_api.php") && query.containsKey("Type"))
			return lists(query.get("Type"));
		Path file = data.resolve(name);
		if (name.isEmpty() || !Files.isRegularFile(file))
			return null;
		return Files.readAllBytes(file);
	}

	private Document catalog() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data.resolve("catalog.xml").toFile());
	}

	private List<Element> items(String section) throws Exception {
		List<Element> items = new ArrayList<Element>();
		NodeList sections = catalog().getElementsByTagName(section);
		if (sections.getLength() == 0)
			return items;
		for (Node n = sections.item(0).getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				items.add((Element) n);
		return items;
	}

	private static String field(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	/** The values of a tag (of VideoDate, the year) in catalogue order, each once. */
	private List<String> distinct(List<Element> videos, String tag) {
		List<String> values = new ArrayList<String>();
		for (Element video : videos) {
			String value = field(video, tag);
			if (tag.equals("VideoDate"))
				value = value.substring(0, Math.max(0, value.indexOf('-')));
			if (!values.contains(value))
				values.add(value);
		}
		return values;
	}

	private List<Element> videos(Map<String, String> query) throws Exception {
		List<Element> all = items("videos");
		List<Element> found = new ArrayList<Element>();
		// a speaker's PID is its place in the People list, from 1
		List<String> people = distinct(all, "People");
		for (Element video : all) {
			boolean match;
			if (query.containsKey("Page"))
				match = video.getAttribute("Category").equals(query.get("Page"));
			else if (query.containsKey("PID")) {
				int pid = Integer.parseInt(query.get("PID"));
				match = pid >= 1 && pid <= people.size() && field(video, "People").equals(people.get(pid - 1));
			} else if (query.containsKey("Year"))
				match = field(video, "VideoDate").startsWith(query.get("Year") + "-");
			else
				match = field(video, "Title").equals(query.get("Title"));
			if (match) {
				video.removeAttribute("Category");
				found.add(video);
			}
		}
		return found;
	}

	private byte[] lists(String type) throws Exception {
		if (!type.equals("People") && !type.equals("Year") && !type.equals("Title"))
			return null;
		List<String> values = distinct(items("videos"), type.equals("Year") ? "VideoDate" : type);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		List<Element> rows = new ArrayList<Element>();
		for (int i = 0; i < values.size(); i++) {
			Element item = doc.createElement("item");
			item.appendChild(doc.createElement(type)).setTextContent(values.get(i));
			if (type.equals("People"))
				item.appendChild(doc.createElement("PID")).setTextContent(String.valueOf(i + 1));
			rows.add(item);
		}
		return root(rows);
	}

	private static byte[] root(List<Element> items) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("root");
		doc.appendChild(root);
		for (Element item : items)
			root.appendChild(doc.importNode(item, true));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}
}
