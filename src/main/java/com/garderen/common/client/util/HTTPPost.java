/*
 * Builds a URL-encoded form body one pair at a time, then sends it once as a POST over plain HTTP
 * with any added headers, keeping the status code and reason phrase for the getters. Callers add
 * headers and pairs first and then call send; until send reads a response, the getters return -1
 * and null.
 */
package com.garderen.common.client.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
    Posts a form of name/value pairs (application/x-www-form-urlencoded,
    UTF-8) to http://host:port followed by the given url.
*/

public class HTTPPost
{
  //////////////////////////////////////////////////////////////////////
  //
  // Protected members
  //
  //////////////////////////////////////////////////////////////////////
  protected String m_host;
  protected int m_port;
  protected String m_url;
  /**
   * Keeps insertion order, so headers are set in the order they were added; adding a name twice
   * keeps only the last value.
   */
  protected Map<String, String> m_headers = new LinkedHashMap<String, String>();
  protected StringBuilder m_body = new StringBuilder();
  protected int m_responseCode = -1;
  protected String m_responseMessage = null;



  //////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  //////////////////////////////////////////////////////////////////////

  /**
      The security helper is accepted as callers hand it in; the post is
      plain HTTP and reads nothing from it.
  */
  public HTTPPost(String host, int port, String url, ISecurityConfigHelper configHelper)
  {
    m_host = host;
    m_port = port;
    m_url = url;
  }



  //////////////////////////////////////////////////////////////////////
  //
  // Public member functions
  //
  //////////////////////////////////////////////////////////////////////
  public void addHeader(String name, String value)
  {
    m_headers.put(name, value);
  }



  public void addBodyValuePair(String name, String value)
  {
    // Puts '&' before every pair after the first, so adding ("a","1") and then ("b","x y") gives
    // a=1&b=x+y.
    if (m_body.length() != 0)
      m_body.append('&');

    m_body.append(URLEncoder.encode(name, StandardCharsets.UTF_8));
    m_body.append('=');
    m_body.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
  }



  /**
      Sends the post and returns the HTTP status. An unreachable host throws.
  */
  public int send()
    throws IOException
  {
    HttpURLConnection connection =
      (HttpURLConnection) new URL("http", m_host, m_port, m_url).openConnection();

    try
    {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      // These are set after the default Content-Type, so an added header with that name replaces
      // it.
      for (Map.Entry<String, String> header : m_headers.entrySet())
      {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }

      try (OutputStream out = connection.getOutputStream())
      {
        out.write(m_body.toString().getBytes(StandardCharsets.UTF_8));
      }

      // If connecting, writing or reading fails before this point, an IOException leaves both
      // fields with the values they held before.
      m_responseCode = connection.getResponseCode();
      m_responseMessage = connection.getResponseMessage();
    }
    finally
    {
      // Runs on failure too, so the connection is released whether or not a response arrived.
      connection.disconnect();
    }

    return m_responseCode;
  }



  public int getResponseCode()
  {
    return m_responseCode;
  }



  public String getResponseMessage()
  {
    return m_responseMessage;
  }
}
