// Stand-in for the age and gender analysis service that the app uploads its pictures to: no package
// served here estimates age and gender from a face. A small HTTP server on 127.0.0.1 that answers
// POST /age_gender_analysis with the age and gender it was started with. See the README.
// Run: java stubs/analysis/AnalysisService.java PORT AGE GENDER

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Finds the first multipart part named file and only checks that it decodes as an image. The
 * answer's age and gender come from the start arguments, and its region spans the picture's full
 * width and height. So, unlike a real analysis, nothing in the result depends on the face in the
 * picture.
 */
public class AnalysisService {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern FILE_PART = Pattern.compile("name=\"file\"(?:; filename=\"([^\"]*)\")?");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        float age = Float.parseFloat(args[1]);
        String gender = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/age_gender_analysis", exchange -> answer(exchange, analyse(exchange, age, gender)));
        server.start();
        System.out.println("listening on http://127.0.0.1:" + port);
    }

    /** The JSON answer: code 200 with the analysis of the part "file", another code without it. */
    private static String analyse(HttpExchange exchange, float age, String gender) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        if (!exchange.getRequestMethod().equals("POST") || !boundary.find()) {
            return error(400, "a multipart POST is expected");
        }
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher file = FILE_PART.matcher(headersEnd < 0 ? "" : part.substring(0, headersEnd));
            if (!file.find()) {
                continue;
            }
            byte[] data = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(data));
            if (picture == null) {
                return error(415, "the part file is not a picture");
            }
            String filename = file.group(1) == null ? "" : file.group(1).replace("\\", "\\\\");
            return String.format(java.util.Locale.ROOT, "{\"code\":200,\"message\":\"OK\",\"status\":\"success\",\"data\":"
                    + "{\"analysis\":[{\"age\":%s,\"gender\":\"%s\",\"roi\":[0,0,%d,%d]}],\"filename\":\"%s\"}}",
                    age, gender, picture.getWidth(), picture.getHeight(), filename);
        }
        return error(400, "the part file is missing");
    }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"status\":\"error\"}";
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
