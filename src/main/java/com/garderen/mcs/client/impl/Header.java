/*
 * Holds one header as a name and value pair for the MCS client. Its setters store what they are
 * given, null included, and its getters return it; both fields start as null.
 */
package com.garderen.mcs.client.impl;

import com.garderen.mcs.client.beans.IHeader;
import com.garderen.mcs.client.beans.MCSException;

/**
    This is the implementation of a single header: its name and value.
*/

public class Header implements IHeader
{
  //////////////////////////////////////////////////////////////////////
  //
  // Protected members
  //
  //////////////////////////////////////////////////////////////////////
  protected String m_szName = null;
  protected String m_szValue = null;



  //////////////////////////////////////////////////////////////////////
  //
  // Public member functions
  //
  //////////////////////////////////////////////////////////////////////
  public void setName(String name)
    throws MCSException
  {
    // No check is made, so a null or empty name is stored as given, although the method declares
    // MCSException.
    m_szName = name;
  }



  public String getName()
    throws MCSException
  {
    return m_szName;
  }



  public void setValue(String value)
    throws MCSException
  {
    m_szValue = value;
  }



  public String getValue()
    throws MCSException
  {
    return m_szValue;
  }
}
