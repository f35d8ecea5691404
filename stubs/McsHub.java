// A STAND-IN for the MCS email hub, not the hub itself: it sends no mail. It takes the client's
// POST /deliver, prints each form field it got (document, and channelid, ruleid, triggerid where
// present) and answers 200; a post without a document gets 400, any other path 404.
// Run: java stubs/McsHub.java [port]   (default 30225, on localhost)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class McsHub
{
  public static void main(String[] args)
    throws IOException
  {
    int port = (args.length > 0) ? Integer.parseInt(args[0]) : 30225;
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);

    server.createContext("/", McsHub::handle);
    server.start();
    System.out.println("MCS hub stand-in listening on localhost:" + port);
  }



  static void handle(HttpExchange exchange)
    throws IOException
  {
    int status = 404;

    if ("/deliver".equals(exchange.getRequestURI().getPath()))
    {
      String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      boolean hasDocument = false;

      synchronized (System.out)
      {
        System.out.println("POST /deliver");
        for (String pair : form.split("&"))
        {
          if (pair.isEmpty())
            continue;
          String[] nameValue = pair.split("=", 2);
          String name = URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8);
          String value = (nameValue.length > 1) ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";

          hasDocument |= "document".equals(name);
          System.out.println(name + ": " + value);
        }
      }
      status = hasDocument ? 200 : 400;
    }

    exchange.sendResponseHeaders(status, -1);
    exchange.close();
  }
}
