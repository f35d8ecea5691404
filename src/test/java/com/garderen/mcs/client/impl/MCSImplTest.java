/*
 * Calls MCSImpl.createDocument directly, with no network, to fix the exact text of the delivery
 * document. One test covers escaping of the five XML special characters and %(NAME) references in
 * every text field. The other test covers how the config type maps to the Mode entry and how a
 * missing from address drops the FROM attribute.
 */
package com.garderen.mcs.client.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.garderen.mcs.client.beans.Channel;
import com.garderen.mcs.client.beans.Recipient;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** The rules of the delivery document that MCSImpl builds. */
class MCSImplTest
{
  static final String START = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

  @Test
  void escapesMarkupAndSubstitutesReferences() throws Exception
  {
    Channel channel = new Channel();
    channel.setName("a<b>");
    channel.setFromAddress("'x'@y");
    channel.addPluginVar("K&", "v %(V)");
    channel.addHeader("Subject", "\"Hi\" %(FIRST)");
    Recipient recipient = new Recipient();
    recipient.setAddress("r&s@x");
    recipient.addVariable("NOTE", "%(X) <y>");
    Vector<Recipient> recipients = new Vector<>();
    recipients.add(recipient);

    // In the expected output, %(A)%(B) gives two adjacent REFs, the unclosed %(NAME at the end
    // still becomes a REF, and a lone % stays as it is.
    String document = new MCSImpl("localhost", 0, null, "DEV", "en-us")
        .createDocument(channel, "100% <off> %(A)%(B) x %(NAME", recipients);

    assertTrue(document.startsWith(START + "<DELIVERY_DOCUMENT CHANNEL=\"a&lt;b&gt;\" FROM=\"&apos;x&apos;@y\">"
        + "<PLUGIN_VARS><ENTRY NAME=\"K&amp;\" VALUE=\"v <REF NAME=\"V\"/>\"/>"), document);
    assertTrue(document.contains("<HEADER><ENTITY NAME=\"Subject\">&quot;Hi&quot; <REF NAME=\"FIRST\"/></ENTITY></HEADER>"
        + "<BODY>100% &lt;off&gt; <REF NAME=\"A\"/><REF NAME=\"B\"/> x <REF NAME=\"NAME\"/></BODY><R A=\"r&amp;s@x\">"), document);
    // Recipient variable values are escaped but not substituted, so %(X) stays literal text.
    assertTrue(document.contains("<F N=\"NOTE\" V=\"%(X) &lt;y&gt;\"/>"), document);
    // An ADDRESS field repeats the recipient's address, escaped as in the A attribute.
    assertTrue(document.contains("<F N=\"ADDRESS\" V=\"r&amp;s@x\"/>"), document);
  }

  @Test
  void fromAttributeAndModeAndLocaleEntries() throws Exception
  {
    Channel channel = new Channel();
    channel.setName("c");
    String rest = "<PLUGIN_VARS><ENTRY NAME=\"Mode\" VALUE=\"%s\"/><ENTRY NAME=\"ISO_Locale\" VALUE=\"zh-cn\"/>"
        + "</PLUGIN_VARS><BODY>b</BODY></DELIVERY_DOCUMENT>";

    // The config type development gives Mode DEV and QA gives LIVE, while the locale passes
    // through unchanged; an empty recipient list leaves the body as the last element.
    assertEquals(START + "<DELIVERY_DOCUMENT CHANNEL=\"c\">" + String.format(rest, "DEV"),
        new MCSImpl("localhost", 0, null, "development", "zh-cn").createDocument(channel, "b", new Vector()));
    assertEquals(START + "<DELIVERY_DOCUMENT CHANNEL=\"c\">" + String.format(rest, "LIVE"),
        new MCSImpl("localhost", 0, null, "QA", "zh-cn").createDocument(channel, "b", new Vector()));
  }
}
