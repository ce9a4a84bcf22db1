// Stand-in for the app's servers, which can't be had here: one HTTP server on this machine's loopback
// that answers reverse geocoding (the nearest place of a small list) and serves the files of a folder
// (tile zips, news files). start() points the app's HTTP client at it through system properties.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandInServer {
    private static final Object[][] PLACES = {
            {"Madrid, Spain", 40.4168, -3.7038},
            {"Barcelona, Spain", 41.3874, 2.1686},
            {"Santiago de Compostela, Spain", 42.8782, -8.5448},
            {"Rome, Italy", 41.9028, 12.4964},
            {"Berlin, Germany", 52.5200, 13.4050},
            {"Cusco, Peru", -13.5320, -71.9675},
            {"Sydney NSW, Australia", -33.8688, 151.2093},
    };

    public static HttpServer start(File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path);
            byte[] body = new byte[0];
            int status = 404;
            // Any path ending in /geocode/xml is answered only from the seven PLACES, giving
            // ZERO_RESULTS 100 km or more from all of them, where a real reverse geocoder looks up
            // the point itself.
            if (path.endsWith("/geocode/xml")) {
                String query = exchange.getRequestURI().getQuery();
                String[] latlng = query.replaceAll(".*latlng=([^&]*).*", "$1").split(",");
                body = geocode(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]))
                        .getBytes(StandardCharsets.UTF_8);
                status = 200;
            } else if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                status = 200;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String host = server.getAddress().getAddress().getHostAddress();
        int port = server.getAddress().getPort();
        // With these set, plain-HTTP requests made through java.net reach this server whatever
        // host they name, and are answered by path alone.
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("dem1.baseurl", "http://" + host + ":" + port + "/");
        return server;
    }

    // The nearest listed place within 100 km, as a geocoder's XML answer.
    static String geocode(double latitude, double longitude) {
        String nearest = null;
        double best = 100;
        for (Object[] place : PLACES) {
            double north = (latitude - (double) place[1]) * 111.2;
            double east = (longitude - (double) place[2]) * 111.2 * Math.cos(Math.toRadians(latitude));
            double km = Math.sqrt(north * north + east * east);
            if (km < best) {
                best = km;
                nearest = (String) place[0];
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n"
                + (nearest == null ? " <status>ZERO_RESULTS</status>\n"
                : " <status>OK</status>\n <result>\n  <formatted_address>" + nearest + "</formatted_address>\n </result>\n")
                + "</GeocodeResponse>\n";
    }
}
