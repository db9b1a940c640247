// Stand-in for the web hosts of the published relay server (www.host.example and
// checkip.amazonaws.com), not part of the game: stubs/hosts points their names at this machine.
// It serves the files below the given folder (server/ip.html, server/port.html) and answers a
// request to checkip.amazonaws.com with the caller's own address.
// Run from the project folder: java stubs/Webhost.java stubs   (port 80, as the URLs name none)

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class Webhost
{
    public static void main(String[] args) throws Exception
    {
        Path ordner = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/", anfrage -> {
            String host = anfrage.getRequestHeaders().getFirst("Host");
            Path datei = ordner.resolve(anfrage.getRequestURI().getPath().substring(1));
            byte[] antwort = null;
            if (host != null && host.startsWith("checkip.amazonaws.com"))
                antwort = (anfrage.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes();
            else if (Files.isRegularFile(datei))
                antwort = Files.readAllBytes(datei);
            anfrage.sendResponseHeaders(antwort == null ? 404 : 200, antwort == null ? -1 : antwort.length);
            if (antwort != null)
                anfrage.getResponseBody().write(antwort);
            anfrage.close();
        });
        server.start();
    }
}
