/*
 * Forwards every IMCS call to a single MCSImpl that it builds on first use and then reuses, so the
 * channel, body and recipients set through one MCS instance build up in the same implementation.
 * When it builds that implementation, it needs a host, port, config type and locale. If any one of
 * them is unset, all four are read from the local configuration.
 */
package com.garderen.mcs.client.beans;

import com.garderen.cds.client.impl.LocalConfigImpl;
import com.garderen.common.client.util.ISecurityConfigHelper;
import com.garderen.mcs.client.impl.MCSImpl;

/**
    This is the implementation of the IMCS interface.  This bean is used to
    send mail through the MyCDS/MyMCS email hub.
*/

public class MCS implements IMCS
{
  //////////////////////////////////////////////////////////////////////
  //
  // Protected members
  //
  //////////////////////////////////////////////////////////////////////
  protected IMCS m_impl = null;
  /**
   * In this class these four settings are assigned only by getImpl, so they start null and are
   * filled from configuration.
   */
  protected String m_host = null;
  protected String m_port = null;
  protected String m_configType = null;
  protected String m_ISOLocale = null;
  /**
   * Passed unchanged to MCSImpl; this class itself never assigns it.
   */
  protected ISecurityConfigHelper m_configHelper;



  //////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  //////////////////////////////////////////////////////////////////////

  public MCS()
    throws MCSException
  {
  }



  //////////////////////////////////////////////////////////////////////
  //
  // Member functions
  //
  //////////////////////////////////////////////////////////////////////
  protected IMCS getImpl()
    throws MCSException
  {
    // The implementation is built only once, so changes to these settings after the first call
    // have no effect.
    if ( null == m_impl )
    {
      // A single missing value causes all four to be reloaded, which overwrites any that were
      // already set.
      if (( null == m_host )
        || ( null == m_port )
        || ( null == m_configType )
        || ( null == m_ISOLocale ))
      {
        LocalConfigImpl config = LocalConfigImpl.getInstance();
        if (null == config)
          throw new IllegalStateException( "LocalConfig is null" );

        m_host = config.getConfigValue( "$MYMCS$/MCS_HOST" );
        m_port = config.getConfigValue( "$MYMCS$/MCS_PORT" );
        m_configType = config.getConfigValue( "$MYCDS$/CONFIG_TYPE" );
        m_ISOLocale= config.getConfigValue( "$MYCDS$/DEFAULT_LOCALE" );
        if (( null == m_host )
          || ( null == m_port )
          || ( null == m_configType )
          || ( null == m_ISOLocale ))
        {
          throw new MCSException( "MCS not configured" );
        }
      }

      // The port string is parsed here, so a non-numeric value fails with NumberFormatException
      // rather than MCSException.
      m_impl = new MCSImpl( m_host, Integer.parseInt( m_port ), m_configHelper, m_configType, m_ISOLocale );
    }

    return m_impl;
  }



  public void setChannel(IChannel channel)
    throws MCSException
  {
    getImpl().setChannel( channel );
  }



  public void setBody(String body)
    throws MCSException
  {
    getImpl().setBody(body);
  }



  public void addRecipient(IRecipient recipient)
    throws MCSException
  {
    getImpl().addRecipient( recipient );
  }



  public void setThreshold(int threshold)
    throws MCSException
  {
    getImpl().setThreshold( threshold );
  }



  public void processRecipients()
    throws MCSException
  {
    getImpl().processRecipients();
  }



  public void clearRecipients()
    throws MCSException
  {
    getImpl().clearRecipients();
  }
}
