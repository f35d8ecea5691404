package com.garderen.cds.client.impl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
    The local configuration: a properties file named by the system property
    "localconfig", else localconfig.properties in the working directory.
*/

public class LocalConfigImpl
{
  //////////////////////////////////////////////////////////////////////
  //
  // Protected members
  //
  //////////////////////////////////////////////////////////////////////
  protected static final String DEFAULT_FILE = "localconfig.properties";

  protected Properties m_values;



  //////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  //////////////////////////////////////////////////////////////////////
  protected LocalConfigImpl(Properties values)
  {
    m_values = values;
  }



  //////////////////////////////////////////////////////////////////////
  //
  // Public member functions
  //
  //////////////////////////////////////////////////////////////////////

  /**
      Reads the configuration file anew. Returns null when it can't be read.
  */
  public static LocalConfigImpl getInstance()
  {
    Properties values = new Properties();

    try (InputStream in = new FileInputStream(System.getProperty("localconfig", DEFAULT_FILE)))
    {
      values.load(in);
    }
    catch (IOException e)
    {
      return null;
    }

    return new LocalConfigImpl(values);
  }



  /**
      Returns the value of key, or null when the configuration lacks it.
  */
  public String getConfigValue(String key)
  {
    return m_values.getProperty(key);
  }
}
