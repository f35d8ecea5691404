/*
 * Keeps all of a recipient's data in one variable table, and the address is stored there under the
 * key ADDRESS. As a result getVariables includes the address, and calling addVariable with the
 * name ADDRESS replaces it.
 */
package com.garderen.mcs.client.beans;

import java.util.Hashtable;

/**
    This is the implementation of an individual recipient.
*/

public class Recipient implements IRecipient
{
  //////////////////////////////////////////////////////////////////////
  //
  // Private members
  //
  //////////////////////////////////////////////////////////////////////

  protected static final int DEFAULT_VARIABLES = 10;


  //////////////////////////////////////////////////////////////////////
  //
  // Protected members
  //
  //////////////////////////////////////////////////////////////////////
  protected Hashtable m_hashVariables = null;


  //////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  //////////////////////////////////////////////////////////////////////

  public Recipient()
    throws MCSException
  {
    m_hashVariables = new Hashtable(DEFAULT_VARIABLES);
  }



  //////////////////////////////////////////////////////////////////////
  //
  // Public member functions
  //
  //////////////////////////////////////////////////////////////////////
  public void addVariable(java.lang.String name, java.lang.String value)
    throws MCSException
  {
    // A repeated name replaces the earlier value, and a null name or value makes Hashtable throw
    // NullPointerException.
    m_hashVariables.put(name, value);
  }



  public void setAddress(java.lang.String address)
    throws MCSException
  {
    // A null address makes Hashtable throw NullPointerException.
    m_hashVariables.put("ADDRESS", address);
  }



  public java.lang.String getAddress()
    throws MCSException
  {
    return (String) m_hashVariables.get("ADDRESS");
  }



  public java.util.Hashtable getVariables()
    throws MCSException
  {
    return m_hashVariables;
  }

}
