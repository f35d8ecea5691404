// Sends one mailing through the MCS bean, which reads localconfig.properties.
// Run: java -cp target/classes examples/SendMail.java CHANNEL FROM BODY ADDRESS...

import com.garderen.mcs.client.beans.Channel;
import com.garderen.mcs.client.beans.MCS;
import com.garderen.mcs.client.beans.MCSException;
import com.garderen.mcs.client.beans.Recipient;

public class SendMail
{
  public static void main(String[] args)
  {
    // The program needs a channel, a from address, a body and at least one address; exit code 2
    // marks a usage error, apart from the 1 used when sending fails.
    if (args.length < 4)
    {
      System.err.println("usage: SendMail CHANNEL FROM BODY ADDRESS...");
      System.exit(2);
    }

    try
    {
      Channel channel = new Channel();
      channel.setName(args[0]);
      channel.setFromAddress(args[1]);

      MCS mcs = new MCS();
      mcs.setChannel(channel);
      mcs.setBody(args[2]);
      // Every argument from index 3 on is an address and becomes one recipient, so five arguments
      // give two recipients.
      for (int i = 3; i < args.length; i++)
      {
        Recipient recipient = new Recipient();
        recipient.setAddress(args[i]);
        mcs.addRecipient(recipient);
      }
      mcs.processRecipients();
    }
    catch (MCSException e)
    {
      e.printStackTrace(System.err);
      System.exit(1);
    }
  }
}
