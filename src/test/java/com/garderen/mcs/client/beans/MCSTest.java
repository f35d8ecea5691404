/*
 * Tests the MCS bean end to end against a receiver on a free localhost port. The receiver decodes
 * each form post into a map and answers with the status held in the status field. Each test either
 * sets the bean's host, port, config type and locale directly through mcs(port) or lets the bean
 * read a properties file named by the localconfig system property; ready then adds a channel and a
 * body. The tests check the posted document, when batches are sent, the error messages, and that
 * the system properties they set are cleared afterwards.
 */
package com.garderen.mcs.client.beans;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the MCS bean does, through MCSImpl and HTTPPost, against a receiver on localhost. */
class MCSTest
{
  HttpServer server;
  /**
   * The receiver records each post before it replies, and the client waits for the reply, so a
   * post is already in this list when the call that sent it returns.
   */
  final List<Map<String, String>> posts = new ArrayList<>();
  /**
   * Every later exchange answers with this status; the refusal test sets 503 before it posts.
   */
  int status = 200;

  @BeforeEach
  void startReceiver() throws Exception
  {
    // Port 0 lets the system pick a free port, which the tests read back through
    // server.getAddress().getPort().
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/deliver", exchange -> {
      Map<String, String> form = new HashMap<>();
      for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
      {
        // The limit of 2 splits only at the first '=', so an encoded value keeps its own
        // characters; names are stored as posted, without decoding.
        String[] nameValue = pair.split("=", 2);
        form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
      }
      posts.add(form);
      // A length of -1 sends a response with no body.
      exchange.sendResponseHeaders(status, -1);
      exchange.close();
    });
    server.start();
  }

  @AfterEach
  void stopReceiver()
  {
    server.stop(0);
    // Runs even after a failed test, so a config path or OMS IDs do not reach the next test
    // through JVM-wide system properties.
    for (String key : new String[] { "localconfig", "oms.channel", "oms.rule", "oms.trigger" })
      System.clearProperty(key);
  }

  MCS mcs(int port) throws MCSException
  {
    MCS mcs = new MCS();
    // These fields are set directly from the same package, in place of a config file; the port is
    // stored as text.
    mcs.m_host = "localhost";
    mcs.m_port = String.valueOf(port);
    mcs.m_configType = "DEV";
    mcs.m_ISOLocale = "en-us";
    return mcs;
  }

  MCS ready(MCS mcs) throws MCSException
  {
    Channel channel = new Channel();
    channel.setName("news");
    channel.setFromAddress("news@example.com");
    mcs.setChannel(channel);
    mcs.setBody("Hi %(FIRST)");
    return mcs;
  }

  static Recipient recipient(String address) throws MCSException
  {
    Recipient recipient = new Recipient();
    recipient.setAddress(address);
    return recipient;
  }

  static int count(String document, String part)
  {
    // Part is read as a regular expression, and limit -1 keeps trailing empty pieces, so a match
    // at the very end still counts: splitting "xAyA" on "A" gives three pieces, a count of 2.
    return document.split(part, -1).length - 1;
  }

  int closedPort() throws Exception
  {
    // Binds a free port and closes it again on return, so nothing listens there and a connection
    // to it is refused.
    try (ServerSocket socket = new ServerSocket(0))
    {
      return socket.getLocalPort();
    }
  }

  @Test
  void sendsOneDocumentConfiguredFromLocalConfigFile(@TempDir Path dir) throws Exception
  {
    // The port written is the receiver's live one, and CONFIG_TYPE LIVE with locale ja-jp lets the
    // assertions show that these values came from the file.
    Path config = Files.writeString(dir.resolve("local.properties"), "$MYMCS$/MCS_HOST=localhost\n"
        + "$MYMCS$/MCS_PORT=" + server.getAddress().getPort() + "\n$MYCDS$/CONFIG_TYPE=LIVE\n$MYCDS$/DEFAULT_LOCALE=ja-jp\n");
    System.setProperty("localconfig", config.toString());

    MCS mcs = ready(new MCS());
    Recipient ann = recipient("ann@example.com");
    ann.addVariable("FIRST", "Ann");
    mcs.addRecipient(ann);
    mcs.addRecipient(recipient("bob@example.com"));
    mcs.processRecipients();

    assertEquals(1, posts.size());
    String document = posts.get(0).get("document");
    // The expected order is channel and from attributes, then Mode and ISO_Locale entries, then
    // the body with %(FIRST) turned into a REF, then the first recipient.
    assertTrue(document.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
        + "<DELIVERY_DOCUMENT CHANNEL=\"news\" FROM=\"news@example.com\"><PLUGIN_VARS>"
        + "<ENTRY NAME=\"Mode\" VALUE=\"LIVE\"/><ENTRY NAME=\"ISO_Locale\" VALUE=\"ja-jp\"/></PLUGIN_VARS>"
        + "<BODY>Hi <REF NAME=\"FIRST\"/></BODY><R A=\"ann@example.com\">"), document);
    assertTrue(document.contains("<F N=\"FIRST\" V=\"Ann\"/>"), document);
    assertTrue(document.contains("<R A=\"bob@example.com\">"), document);
    // Each recipient carries a FROM field with the channel's from address, so two recipients give
    // exactly two.
    assertEquals(2, count(document, "<F N=\"FROM\" V=\"news@example.com\"/>"));
    assertTrue(document.endsWith("</R></DELIVERY_DOCUMENT>"), document);
  }

  @Test
  void sendsABatchWhenPendingRecipientsReachTheThreshold() throws Exception
  {
    MCS mcs = ready(mcs(server.getAddress().getPort()));
    // With a threshold of 2, the second addRecipient sends a and b in one post; c stays pending
    // until processRecipients.
    mcs.setThreshold(2);
    mcs.addRecipient(recipient("a@example.com"));
    assertEquals(0, posts.size());
    mcs.addRecipient(recipient("b@example.com"));
    mcs.addRecipient(recipient("c@example.com"));

    assertEquals(1, posts.size());
    assertEquals(2, count(posts.get(0).get("document"), "<R "));
    mcs.processRecipients();
    assertEquals(2, posts.size());
    assertTrue(posts.get(1).get("document").contains("<R A=\"c@example.com\">"));
  }

  @Test
  void thresholdLoweredBelowPendingSendsOnlyTheOldestThreshold() throws Exception
  {
    MCS mcs = ready(mcs(server.getAddress().getPort()));
    for (String address : new String[] { "a@x", "b@x", "c@x" })
      mcs.addRecipient(recipient(address));
    // Three recipients are already pending; lowering the threshold and adding d sends only a and
    // b, so c and d go out together later.
    mcs.setThreshold(2);
    mcs.addRecipient(recipient("d@x"));

    assertEquals(1, posts.size());
    String first = posts.get(0).get("document");
    assertTrue(first.contains("<R A=\"a@x\">") && first.contains("<R A=\"b@x\">") && !first.contains("c@x"), first);
    mcs.processRecipients();
    assertEquals(2, count(posts.get(1).get("document"), "<R "));
  }

  @Test
  void clearRecipientsDropsPendingWithoutSending() throws Exception
  {
    MCS mcs = ready(mcs(server.getAddress().getPort()));
    mcs.addRecipient(recipient("a@example.com"));
    // Clearing drops a, so the following processRecipients has nothing to post, and b later goes
    // out alone.
    mcs.clearRecipients();
    mcs.processRecipients();
    assertEquals(0, posts.size());

    mcs.addRecipient(recipient("b@example.com"));
    mcs.processRecipients();
    assertEquals(1, posts.size());
    assertFalse(posts.get(0).get("document").contains("a@example.com"));
  }

  @Test
  void configurationErrors(@TempDir Path dir) throws Exception
  {
    System.setProperty("localconfig", dir.resolve("absent.properties").toString());
    // With no readable file, setThreshold fails with an IllegalStateException that names the null
    // LocalConfig.
    IllegalStateException noConfig = assertThrows(IllegalStateException.class, () -> new MCS().setThreshold(1));
    assertEquals("LocalConfig is null", noConfig.getMessage());

    // This file lacks $MYCDS$/DEFAULT_LOCALE, and that is enough for the bean to report that it is
    // not configured.
    Path config = Files.writeString(dir.resolve("partial.properties"),
        "$MYMCS$/MCS_HOST=localhost\n$MYMCS$/MCS_PORT=1\n$MYCDS$/CONFIG_TYPE=DEV\n");
    System.setProperty("localconfig", config.toString());
    MCSException missingKey = assertThrows(MCSException.class, () -> new MCS().setThreshold(1));
    assertEquals("MCS not configured", missingKey.getMessage());
  }

  @Test
  void validationErrorsKeepPendingRecipients() throws Exception
  {
    MCS mcs = mcs(server.getAddress().getPort());
    assertEquals("channel must not be null", assertThrows(MCSException.class, () -> mcs.setChannel(null)).getMessage());
    assertEquals("body must not be null", assertThrows(MCSException.class, () -> mcs.setBody(null)).getMessage());
    assertEquals("recipient must not be null", assertThrows(MCSException.class, () -> mcs.addRecipient(null)).getMessage());

    // A recipient may come before the channel, and a channel may have no from address.
    mcs.addRecipient(recipient("early@example.com"));
    Channel channel = new Channel();
    channel.setName("news");
    mcs.setChannel(channel);
    mcs.addRecipient(recipient("a@example.com"));
    // The failed send keeps both pending recipients, and the later document contains both of them.
    assertEquals("body must not be null", assertThrows(MCSException.class, mcs::processRecipients).getMessage());
    assertEquals(0, posts.size());

    mcs.setBody("text");
    mcs.processRecipients();
    assertEquals(1, posts.size());
    String document = posts.get(0).get("document");
    assertTrue(document.contains("<R A=\"early@example.com\">") && document.contains("<R A=\"a@example.com\">"), document);
    // With no from address, the document has neither a FROM attribute nor any FROM fields.
    assertFalse(document.contains("FROM"), document);
  }

  @Test
  void hubRefusalAndAbsenceBecomeMCSException() throws Exception
  {
    status = 503;
    MCS refused = ready(mcs(server.getAddress().getPort()));
    refused.addRecipient(recipient("a@example.com"));
    // A refusal becomes an MCSException whose message is the status code and the reason phrase.
    assertEquals("503: Service Unavailable", assertThrows(MCSException.class, refused::processRecipients).getMessage());

    MCS absent = ready(mcs(closedPort()));
    absent.addRecipient(recipient("a@example.com"));
    MCSException error = assertThrows(MCSException.class, absent::processRecipients);
    // A failed connection is kept as the exception's cause in mException.
    assertInstanceOf(ConnectException.class, error.mException);

    // The recipients were taken off before delivery, so they are not sent again.
    status = 200;
    // Neither failed call queued its recipient again, so this call posts nothing; the one recorded
    // post is the refused 503 one.
    refused.processRecipients();
    assertEquals(1, posts.size());
  }

  @Test
  void styleContextIdsArePostedOnlyWhenTheProcessHasThem() throws Exception
  {
    MCS mcs = ready(mcs(server.getAddress().getPort()));
    mcs.addRecipient(recipient("a@example.com"));
    mcs.processRecipients();
    // Without the oms.* properties, the form holds only the document field.
    assertEquals(Map.of("document", posts.get(0).get("document")), posts.get(0));

    System.setProperty("oms.channel", "7");
    // 8000000000 is beyond int range, so the rule ID shows that it is carried as a long.
    System.setProperty("oms.rule", "8000000000");
    System.setProperty("oms.trigger", "9");
    mcs.addRecipient(recipient("b@example.com"));
    mcs.processRecipients();
    assertEquals("7", posts.get(1).get("channelid"));
    assertEquals("8000000000", posts.get(1).get("ruleid"));
    assertEquals("9", posts.get(1).get("triggerid"));
  }

  @Test
  void mcsExceptionPrintsSummaryThenTheCauseTrace() throws Exception
  {
    MCS mcs = ready(mcs(closedPort()));
    mcs.addRecipient(recipient("a@example.com"));
    MCSException error = assertThrows(MCSException.class, mcs::processRecipients);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    error.printStackTrace(new PrintStream(out, true, StandardCharsets.UTF_8));
    String[] lines = out.toString(StandardCharsets.UTF_8).split("\\R");
    // The summary line comes first and the cause's class follows, so the cause's trace is printed
    // after the summary.
    assertEquals(error.toString(), lines[0]);
    assertTrue(lines[1].startsWith("java.net.ConnectException"), lines[1]);
  }
}
