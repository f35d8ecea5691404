package com.garderen.oms.client.beans;

/**
    The OMS style that this process runs for. The OMS process hands in its
    IDs as the system properties oms.channel, oms.rule and oms.trigger; a
    getter whose property is absent or not a number throws
    NumberFormatException.
*/

public class StyleContext
{
  public int getChannel()
  {
    return Integer.parseInt(System.getProperty("oms.channel"));
  }



  public long getRule()
  {
    return Long.parseLong(System.getProperty("oms.rule"));
  }



  public long getTrigger()
  {
    return Long.parseLong(System.getProperty("oms.trigger"));
  }
}
