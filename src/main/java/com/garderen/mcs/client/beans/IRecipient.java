package com.garderen.mcs.client.beans;

import java.util.Hashtable;

/**
    This interface defines the methods available to a recipient.
*/

public interface IRecipient
{
  /**
      Set the email address of a recipient.

      @param address The email address of a recipient.
  */

  public void setAddress(java.lang.String address)
    throws MCSException;



  /**
      Get the email address of a recipient.
  */

  public java.lang.String getAddress()
    throws MCSException;



  /**
      Add a variable to the recipient object, this will be used by the
      email hub during email creation.

      @param name The name of the variable.
      @param value The value of the variable.
  */

  public void addVariable(java.lang.String name, java.lang.String value)
    throws MCSException;



  /**
      Get a table of the variables associated with this recipient.
  */

  public java.util.Hashtable getVariables()
    throws MCSException;
}
