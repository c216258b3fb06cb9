package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Replacement for the channel server, which is not here: serves the catalogue in stubs/server/catalogue.xml
 * on localhost:8089 (R.string.baseUrl) in the XML that CategoryXmlParser and VideoXmlParser read, and the
 * media files in stubs/server/media under /media/.
 * <ul>
 * <li>?cmd=getCategories&amp;AccountID=A: the top-level categories of account A; with &amp;CategoryID=C,
 * the subcategories of C (those with parent="C").</li>
 * <li>?cmd=getVideos&amp;CategoryID=C: the videos of C; ?cmd=getVideos&amp;Search=Q&amp;AccountID=A: the
 * videos of account A whose title holds Q, in any case.</li>
 * <li>?cmd=getLivePlayout&amp;ScheduleID=S: the items of live playout schedule S, in order, each with its
 * duration in seconds; the schedule plays them back to back, over and over, from the epoch.</li>
 * </ul>
 */
public class ChannelServer {
    public static final int PORT = 8089;
    private static final File DIR = new File(System.getProperty("stubs.dir", "stubs/server"));

    private final Element catalogue;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Channel server on http://localhost:" + PORT + "/channel");
    }

    /** Starts the server, unless this process serves the port already. */
    public static void start() throws Exception {
        ChannelServer channel = new ChannelServer();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException alreadyServing) {
            return;
        }
        server.createContext("/channel", channel::answer);
        server.createContext("/media/", channel::media);
        server.start();
    }

    private ChannelServer() throws Exception {
        catalogue = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(DIR, "catalogue.xml")).getDocumentElement();
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        boolean account = catalogue.getAttribute("account").equals(query.get("AccountID"));
        String search = query.get("Search");
        StringBuilder response = new StringBuilder("<response>");
        switch (String.valueOf(query.get("cmd"))) {
            case "getCategories":
                String parent = query.getOrDefault("CategoryID", "");
                appendEach(response, "category", e -> account && e.getAttribute("parent").equals(parent));
                break;
            case "getVideos":
                appendEach(response, "video", e -> search == null
                        ? e.getAttribute("category").equals(query.get("CategoryID"))
                        : account && e.hasAttribute("category") && title(e).contains(search.toLowerCase(Locale.ROOT)));
                break;
            case "getLivePlayout":
                appendEach(response, "video", e -> e.getAttribute("schedule").equals(query.get("ScheduleID")));
                break;
            default:
                send(exchange, 400, "unknown cmd".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, response.append("</response>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String title(Element element) {
        return element.getElementsByTagName("title").item(0).getTextContent().toLowerCase(Locale.ROOT);
    }

    private void appendEach(StringBuilder response, String tag, java.util.function.Predicate<Element> wanted) {
        NodeList nodes = catalogue.getElementsByTagName(tag);
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                if (wanted.test(element)) {
                    Element copy = (Element) element.cloneNode(true);
                    copy.removeAttribute("parent");
                    copy.removeAttribute("category");
                    copy.removeAttribute("schedule");
                    StringWriter out = new StringWriter();
                    transformer.transform(new DOMSource(copy), new StreamResult(out));
                    response.append(out);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void media(HttpExchange exchange) throws IOException {
        File file = new File(new File(DIR, "media"), new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
