package com.garderen.mcs.client.beans;

import java.util.Hashtable;
import java.util.Vector;

/**
    This interface defines the methods implemented by a channel object.
*/

public interface IChannel
{
  /**
      Get the name of the channel.
  */

  public java.lang.String getName()
    throws MCSException;



  /**
      Set the name of the channel.
  */

  public void setName(java.lang.String szName)
    throws MCSException;



  /**
      Get the address that the email is coming from. 
  */

  public java.lang.String getFromAddress()
    throws MCSException;



  /**
      Set the address that the email is coming from.
  */

  public void setFromAddress(java.lang.String szFromAddress)
    throws MCSException;



  /**
      Add a plugin variable to the channel.

      @param szKey The name of the plugin variable.
      @param szValue The value of the plugin variable.
  */

  public void addPluginVar(java.lang.String szKey, java.lang.String szValue)
    throws MCSException;



  /**
      Get a table of the variables associated with the channel.
  */

  public java.util.Hashtable getPluginVars()
    throws MCSException;



  /**
      Add a header to the channel.
  */

  public void addHeader(java.lang.String name, java.lang.String value)
    throws MCSException;



  /**
      Get a list of the headers associated with the channel.
  */

  public java.util.Vector getHeaders()
    throws MCSException;

}
