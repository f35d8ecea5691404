/*
 * Holds the settings of one mail channel: a name, a sender address, a table of plugin variables
 * and an ordered list of headers, each header built as a Header from a name and value. The getters
 * return the fields themselves rather than copies, so anything a caller changes through them is
 * what later readers of the channel see.
 */
package com.garderen.mcs.client.beans;

import com.garderen.mcs.client.impl.Header;

import java.util.Hashtable;
import java.util.Vector;

/**
    This is the implementation of a channel.
*/

public class Channel implements IChannel
{
  //////////////////////////////////////////////////////////////////////
  //
  // Private members
  //
  //////////////////////////////////////////////////////////////////////


  protected static final int DEFAULT_SIZE = 10;
  /**
   * The name stays null until setName is called.
   */
  protected static final String DEFAULT_NAME = null;


  //////////////////////////////////////////////////////////////////////
  //
  // Protected members
  //
  //////////////////////////////////////////////////////////////////////

  protected String m_szName = DEFAULT_NAME;
  protected String m_szFromAddress;
  /**
   * Plugin variables are keyed by name, and adding an existing key replaces its value. Hashtable
   * rejects a null key or value with a NullPointerException.
   */
  protected Hashtable m_args = new Hashtable(DEFAULT_SIZE);
  /**
   * Headers keep their insertion order, and a repeated name is stored as a separate entry rather
   * than replacing the earlier one.
   */
  protected Vector m_headers = new Vector(DEFAULT_SIZE);


  //////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  //////////////////////////////////////////////////////////////////////

  public Channel()
    throws MCSException
  {
  }



  //////////////////////////////////////////////////////////////////////
  //
  // Public member functions
  //
  //////////////////////////////////////////////////////////////////////
  public java.lang.String getName()
    throws MCSException
  {
    return m_szName;
  }



  public void setName(java.lang.String szName)
    throws MCSException
  {
    this.m_szName = szName;
  }



  public java.lang.String getFromAddress()
    throws MCSException
  {
    return m_szFromAddress;
  }



  public void setFromAddress(java.lang.String szFromAddress)
    throws MCSException
  {
    this.m_szFromAddress = szFromAddress;
  }



  public void addPluginVar(java.lang.String szKey, java.lang.String szValue)
    throws MCSException
  {
    m_args.put(szKey, szValue);
  }



  public java.util.Hashtable getPluginVars()
    throws MCSException
  {
    return m_args;
  }



  public void addHeader(java.lang.String name, java.lang.String value)
    throws MCSException
  {
    Header header = new Header();
    header.setName(name);
    header.setValue(value);

    m_headers.add(header);
  }



  public java.util.Vector getHeaders()
    throws MCSException
  {
    return m_headers;
  }
}
