package com.lanbelor.epi.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbelor.standin.HttpAnswer;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Stands in for the outside EPI service that 050's LabToEPIForwarder posts a laboratory result to (JSON), on 127.0.0.1
 * (JDK HttpServer): a POST keeps the result under a new id and answers its link (a GET of which answers the result
 * kept), an image of the link (PNG, Base64, as "qrCodeImage"; no QR code encoder is at hand, so the link is drawn as
 * text) and a PDF of the result's values (Base64, "pdfs"); a body that is no JSON object is answered 400.
 * Run: {@code java -cp $CP com.lanbelor.epi.standin.EpiServiceStandIn <port>} (path /epi).
 */
public class EpiServiceStandIn implements AutoCloseable {

	/** The results received, by id. */
	public final Map<String, String> results = new ConcurrentHashMap<String, String>();

	private final HttpServer server;

	public EpiServiceStandIn(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/epi", HttpAnswer.guarded(ex -> {
			byte[] answer;
			int status = 200;
			if ("POST".equals(ex.getRequestMethod())) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JsonObject result;
				try {
					result = JsonParser.parseString(body).getAsJsonObject();
				} catch (RuntimeException e) {
					result = null;
				}
				if (result == null) {
					status = 400;
					answer = "no JSON object".getBytes(StandardCharsets.UTF_8);
				} else {
					String id = UUID.randomUUID().toString();
					results.put(id, body);
					String link = url() + "/" + id;
					JsonObject rsp = new JsonObject();
					rsp.addProperty("link", link);
					rsp.addProperty("qrCodeImage", Base64.getEncoder().encodeToString(image(link)));
					JsonObject pdf = new JsonObject();
					pdf.addProperty("pdf", Base64.getEncoder().encodeToString(pdf(result)));
					JsonArray pdfs = new JsonArray();
					pdfs.add(pdf);
					rsp.add("pdfs", pdfs);
					answer = rsp.toString().getBytes(StandardCharsets.UTF_8);
					ex.getResponseHeaders().add("Content-Type", "application/json");
				}
			} else {
				String id = ex.getRequestURI().getPath().replaceFirst("^/epi/?", "");
				String result = results.get(id);
				status = result == null ? 404 : 200;
				answer = (result == null ? "unknown result " + id : result).getBytes(StandardCharsets.UTF_8);
			}
			HttpAnswer.send(ex, status, null, answer);
		}));
		server.start();
	}

	public static void main(String[] args) throws Exception {
		EpiServiceStandIn s = new EpiServiceStandIn(Integer.parseInt(args[0]));
		System.out.println("EPI service stand-in on " + s.url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/epi";
	}

	/** A PNG of the link drawn as text. */
	private static byte[] image(String link) throws Exception {
		BufferedImage img = new BufferedImage(8 * link.length() + 20, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.BLACK);
		g.drawString(link, 10, 25);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A PDF of one page listing the result's values (path: value). */
	private static byte[] pdf(JsonObject result) throws Exception {
		List<String> lines = new ArrayList<String>();
		lines("", result, lines);
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
				text.beginText();
				text.setFont(PDType1Font.HELVETICA, 11);
				text.newLineAtOffset(50, 740);
				for (String line : lines) {
					text.showText(line);
					text.newLineAtOffset(0, -15);
				}
				text.endText();
			}
			doc.save(out);
			return out.toByteArray();
		}
	}

	private static void lines(String prefix, JsonObject object, List<String> lines) {
		for (Map.Entry<String, JsonElement> e : object.entrySet())
			if (e.getValue().isJsonObject()) lines(prefix + e.getKey() + ".", e.getValue().getAsJsonObject(), lines);
			else lines.add(prefix + e.getKey() + ": " + (e.getValue().isJsonNull() ? "" : e.getValue().getAsString()));
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
