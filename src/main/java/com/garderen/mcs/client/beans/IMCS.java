package com.garderen.mcs.client.beans;

/**
    This interface wraps the core MCS functionality.
*/

public interface IMCS
{
  /**
      Set the channel of the message for the MCS.

      @param channel The channel object that is going to be used by the mailer.
  */

  public void setChannel(IChannel channel)
    throws MCSException;



  /**
      Set the body of the message.

      @param body The body text of the message.
  */

  public void setBody(java.lang.String body)
    throws MCSException;



  /**
      Add a recipient to the mailing list.

      @param recipient The recipient object.
  */

  public void addRecipient(IRecipient recipient)
    throws MCSException;



  /**
      Set the threshold, this value will identify the number of recipients
      that the mailer will batch before actually sending it to the email
      hub.

      @param threshold The maximum number of recipients that the class
                       should internally batch before forwarding all of
                       the recipients to the email hub.
  */

  public void setThreshold(int threshold)
    throws MCSException;



  /**
      Process all of the recipients that have been added.
  */

  public void processRecipients()
    throws MCSException;



  /**
      Clear the recipients.
  */

  public void clearRecipients()
    throws MCSException;
}
