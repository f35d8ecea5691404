package com.garderen.mcs.client.beans;

/**
    This interface defines the basic functions available to a Header.
*/

public interface IHeader
{
  /**
      Set the name of a header.

      @param name The name of the header.
  */

  public void setName(String name)
    throws MCSException;



  /**
      Get the name of a header object.
  */

  public String getName()
    throws MCSException;



  /**
      Set the value of a header object.

      @param value The value of the header.
  */

  public void setValue(String value)
    throws MCSException;



  /**
      Get the value of the header.
  */

  public String getValue()
    throws MCSException;
}
