/*
 * Collects a channel, a body and queued recipients, and sends the recipients in batches as an XML
 * delivery document posted over HTTP to host:port. addRecipient appends a recipient and, once the
 * queue reaches the threshold, flushes exactly that many; processRecipients flushes everything
 * still queued. Each flush checks that a channel, a body and at least one recipient are present,
 * removes the batch from the queue, builds the document with createDocument and posts it with
 * deliver. setChannel and setBody must therefore be called before enough recipients are added to
 * trigger a flush.
 */
package com.garderen.mcs.client.impl;

import com.garderen.common.client.util.HTTPPost;
import com.garderen.common.client.util.ISecurityConfigHelper;
import com.garderen.mcs.client.beans.IChannel;
import com.garderen.mcs.client.beans.IMCS;
import com.garderen.mcs.client.beans.IRecipient;
import com.garderen.mcs.client.beans.MCSException;
import com.garderen.oms.client.beans.StyleContext;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
    This provides a programmatic interface for talking to the MCS server.
*/

public class MCSImpl implements IMCS
{
  //////////////////////////////////////////////////////////////////////
  //
  // Private members
  //
  //////////////////////////////////////////////////////////////////////
  protected static final int DEFAULT_THRESHOLD = 100;

  /**
   * Bit flags for validate.
   */
  protected static final int CHANNEL = 1;
  protected static final int BODY = 2;
  protected static final int RECIPIENTS = 4;
  /**
   * ALL is 7, so validate checks all three conditions.
   */
  protected static final int ALL = CHANNEL | BODY | RECIPIENTS;



  //////////////////////////////////////////////////////////////////////
  //
  // Protected members
  //
  //////////////////////////////////////////////////////////////////////

  protected IChannel  mChannel	=	null;
  protected String    mBody	=	null;
	
  protected Vector    mRecipients = null;
  /**
   * A threshold of zero or less turns off automatic flushing. In that case addRecipient calls
   * flushImpl on every add, but flushImpl ignores values that are not positive.
   */
  protected int	      mThreshold  = DEFAULT_THRESHOLD;

  protected String        mHost = "127.0.0.1";
  protected int      	  mPort = 30225;
  protected String    	mConfigType = null;
  protected String        mISOLocale = null;
  protected ISecurityConfigHelper mConfigHelper = null;



  //////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  //////////////////////////////////////////////////////////////////////
  public MCSImpl( String host, int port, ISecurityConfigHelper configHelper, String configType, String ISOLocale )
    throws MCSException
  {
    mHost = host;
    mPort = port;
    mConfigType = configType;
    mISOLocale = ISOLocale;

    // The capacity is only a size hint; the queue still grows past it.
    mRecipients = new Vector(DEFAULT_THRESHOLD);
    mConfigHelper = configHelper;
  }

	

  //////////////////////////////////////////////////////////////////////
  //
  // Member functions
  //
  //////////////////////////////////////////////////////////////////////
  protected void validate(int   flags)
    throws MCSException
  {
    // Each flag is checked on its own, in the order channel, body, recipients, and the first
    // failure throws.
    if (((flags & CHANNEL) != 0) && (mChannel == null))
      throw(new MCSException("channel must not be null"));
			
    if (((flags & BODY) != 0) && (mBody == null))
      throw(new MCSException("body must not be null"));
			
    if (((flags & RECIPIENTS) != 0) && (mRecipients.size() < 1))
      throw(new MCSException("must have at least one recipient"));
  }



  public void setChannel(IChannel channel)
    throws MCSException
  {
    mChannel = channel;

    // The value is stored before it is checked, so passing null leaves mChannel null and then
    // throws.
    validate(CHANNEL);
  }
							


  public void setBody(String body)
    throws MCSException
  {
    mBody = body;

    validate(BODY);
  }



  public void addRecipient(IRecipient recipient)
    throws MCSException
  {
    if (recipient == null)
    {
      throw(new MCSException("recipient must not be null"));
    }

    // We add the from address to all email as a variable, when a channel with one is set.

    if ((mChannel != null) && (mChannel.getFromAddress() != null))
    {
      // FROM is copied at add time. Recipients added before a channel is set get no FROM, and a
      // later channel change does not update those already queued.
      recipient.addVariable("FROM", mChannel.getFromAddress());
    }

    mRecipients.add(recipient);

    // For example, with the default threshold of 100, adding the 100th recipient makes the size
    // 100 and flushes all 100.
    if (mRecipients.size() >= mThreshold)
    {
      // The flush validates everything, so if the body is not set yet this throws after the
      // recipient is already queued.
      flushImpl(mThreshold);
    }
  }



  public void setThreshold(int threshold)
    throws MCSException
  {
    // There is no range check here; see mThreshold for how values of zero or less behave.
    mThreshold = threshold;
  }



  /**
   * Replaces the five characters that XML reserves with their predefined entities, so a<b & "c"
   * becomes a&lt;b &amp; &quot;c&quot;.
   */
  protected java.lang.String escape(java.lang.String  source)
    throws MCSException
  {
    StringBuffer stringBuffer = new StringBuffer();

    // A null source fails here with NullPointerException.
    char[]  array = source.toCharArray();

    for (int i = 0; i < array.length; i++)
    {
      if (array[i] == '<')
			{
				stringBuffer.append("&lt;");
			}
      else if (array[i] == '>')
			{
				stringBuffer.append("&gt;");
			}
      else if (array[i] == '&')
			{
				stringBuffer.append("&amp;");
			}
      else if (array[i] == '"')
			{
				stringBuffer.append("&quot;");
			}
      else if (array[i] == '\'')
			{
				stringBuffer.append("&apos;");
			}
      else
      {
				stringBuffer.append(array[i]);
			}
		}

    return stringBuffer.toString();
  }


	
  /**
      Replace every %(name) reference with a REF element.
  */
  protected java.lang.String substitute(java.lang.String    source)
      throws MCSException
  {
    StringBuffer stringBuffer = new StringBuffer();

    // For example, "Hi %(NAME)!" becomes Hi <REF NAME="NAME"/>!. With no closing parenthesis, as
    // in "%(abc", everything to the end of the string becomes the name.
    char[]  array = source.toCharArray();

    for (int i = 0; i < array.length; i++)
    {
      if (array[i] == '%')
      {
        if ((i + 1 < array.length) && (array[i + 1] == '('))
        {
          int j = i + 2;
          StringBuffer variableName = new StringBuffer();

          while ((j < array.length) && (array[j] != ')'))
          {
            variableName.append(array[j]);
            j++;
          }

          stringBuffer.append("<REF NAME=\"");
          stringBuffer.append(variableName);
          stringBuffer.append("\"/>");
          // i moves to the closing parenthesis, or to the end of the array, and the loop's
          // increment steps past it.
          i = j;
        }
        else
        {
          // A percent sign not followed by an opening parenthesis is kept as is, so "50%" stays
          // unchanged.
          stringBuffer.append(array[i]);
        }
      }
      else
      {
        stringBuffer.append(array[i]);
      }
    }

    return stringBuffer.toString();
  }
		
		
		
	
  protected void  flushImpl(int   threshold)
    throws MCSException
  {
    // A value that is not positive is ignored, which makes processRecipients on an empty queue do
    // nothing instead of throwing.
    if (threshold > 0)
    {
      if (threshold <= mRecipients.size())
      {
        // Validation runs before anything is removed, so a failed check leaves the queue as it
        // was.
        validate(ALL);
            
        Vector  recipients = new Vector(mRecipients);
				
        // Truncating the copy keeps only the first threshold recipients in their queued order.
        recipients.setSize(threshold);
				
        mRecipients.removeAll(recipients);
            
        // The batch has already left the queue at this point, so if building or delivery fails,
        // those recipients are not retried.
        String  document = createDocument(mChannel, mBody, recipients);
				
        deliver(document);
			}
      else
      {
        throw(new MCSException("threshold is out of range"));
			}
		}
	}



  public void processRecipients()
    throws MCSException
  {
    // Sends the whole queue as one document, whatever the threshold.
    flushImpl(mRecipients.size());
	}




  protected void deliver(String document)
    throws MCSException
  {
    HTTPPost  httpPost;

    String  url = "/deliver";
    // An empty ID means the field is left out of the post. If the style context throws part way,
    // the IDs already read are kept and the rest stay empty.
    String channelID = "";
    String ruleID = "";
    String triggerID = "";

  
    try
    {
      StyleContext styleContext = new StyleContext();
      channelID = String.valueOf(styleContext.getChannel());
      ruleID = String.valueOf(styleContext.getRule());
      triggerID = String.valueOf(styleContext.getTrigger());
    }
    catch (Exception ex)
    {
      // do nothing
    }

    try
    {
      httpPost = new HTTPPost(mHost, mPort, url, mConfigHelper);

      httpPost.addHeader("User-Agent", "JSP");
      
      httpPost.addBodyValuePair("document", document);

      if (channelID.length() != 0 )
      { 
        httpPost.addBodyValuePair("channelid", channelID);
      }
      if (ruleID.length() != 0 )
      { 
        httpPost.addBodyValuePair("ruleid", ruleID);
      }      
      if (triggerID.length() != 0 ) 
      {      
        httpPost.addBodyValuePair("triggerid", triggerID);
      }


      // Any status other than 200 becomes an MCSException carrying the code and message. The catch
      // below wraps it again, so callers receive it as the cause of an outer MCSException.
      if (httpPost.send() != 200)
      {
        throw(new MCSException(   new StringBuffer().append(httpPost.getResponseCode())
                                .append(": ")
                                .append(httpPost.getResponseMessage()).toString()));
      }
    }
    catch (Exception exception)
    {
      // Network failures and all other errors, including the status exception above, reach the
      // caller as MCSException.
      throw(new MCSException(exception));
    }
  }



  /**
   * Builds the root element with CHANNEL and an optional FROM attribute. It then writes
   * PLUGIN_VARS (the channel's entries plus Mode and ISO_Locale), an optional HEADER, the BODY,
   * and one R element per recipient holding its variables as F entries. Recipient variable values
   * are escaped but not substituted, so a %(name) there stays literal text.
   */
  protected String createDocument(  IChannel  channel,
                                    String    body,
                                    Vector    recipients) 
	  throws MCSException
  {
    StringBuffer  stringBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        
    stringBuffer.append("<DELIVERY_DOCUMENT CHANNEL=\"");
        
    stringBuffer.append(escape(channel.getName()));
		
    if (channel.getFromAddress() != null)
    {
      stringBuffer.append("\" FROM=\"");
			
      stringBuffer.append(escape(channel.getFromAddress()));
			
      stringBuffer.append("\">");
    }
    else
    {
      stringBuffer.append("\">");
    }
        
    // Append all of the plugin vars.

    stringBuffer.append("<PLUGIN_VARS>");


    Hashtable   pluginVars = channel.getPluginVars();
    int         total = pluginVars.size();
    if (total > 0)
    {
      // Hashtable keys come out in no set order, so entry order in the document can differ from
      // the order the variables were added.
      Enumeration pluginKeys = pluginVars.keys();
            
      while (pluginKeys.hasMoreElements())
      {
        String key = (String) pluginKeys.nextElement();
                
        stringBuffer.append("<ENTRY NAME=\"");
        stringBuffer.append(escape(key));
        stringBuffer.append("\" VALUE=\"");
        // Values are escaped before substitution so the generated REF elements stay markup. The
        // reverse order would turn them into &lt;REF text.
        stringBuffer.append(substitute(escape((String) pluginVars.get(key))));
        stringBuffer.append("\"/>");
      }
		}

    // Setting default mode:  DEV or LIVE
    stringBuffer.append("<ENTRY NAME=\"Mode\" VALUE=\"");
    // Compares the first three characters regardless of case. For example, "Development" gives DEV
    // and "production" gives LIVE, and a type shorter than three characters fails the match and
    // gives LIVE.
    stringBuffer.append(mConfigType.regionMatches(true, 0, "DEV", 0, 3) ? "DEV" : "LIVE" );
    stringBuffer.append("\"/>");

    // Setting default ISO locale: i.e en-us, zh-cn, ja-jp
    stringBuffer.append("<ENTRY NAME=\"ISO_Locale\" VALUE=\"");
    // The locale is written as it is, without escaping.
    stringBuffer.append(mISOLocale);
    stringBuffer.append("\"/>");


    stringBuffer.append("</PLUGIN_VARS>");

    // Header addition
    Vector     headers = channel.getHeaders();
    total = headers.size();
    if (total > 0)
    {
      stringBuffer.append("<HEADER>");
      for(int j=0;j<total;j++)
      {
        // Each element must be a Header, which Channel.addHeader guarantees by building one for
        // every call.
        Header header = (Header)headers.get(j);
        stringBuffer.append("<ENTITY NAME=\"");
        stringBuffer.append(escape(header.getName()));
        stringBuffer.append("\">");
          stringBuffer.append(substitute(escape(header.getValue())));
        stringBuffer.append("</ENTITY>");
      }
      stringBuffer.append("</HEADER>");
    }


    stringBuffer.append("<BODY>");
    stringBuffer.append(substitute(escape(body)));
    stringBuffer.append("</BODY>");

    // Add recipients
        
    Enumeration recipientsEnum = recipients.elements();
        
    while ((recipientsEnum != null)
           && recipientsEnum.hasMoreElements())
    {
      IRecipient recipient = (IRecipient) recipientsEnum.nextElement();
            
      stringBuffer.append("<R A=\"");
            
      // With the Recipient class, the address also appears again below as an F entry named
      // ADDRESS, because it is stored among the variables.
      stringBuffer.append(escape(recipient.getAddress()));
            
      stringBuffer.append("\">");
            
      // Generate the values of the names.
            
      Enumeration variableKeys = recipient.getVariables().keys();
            
      while ((variableKeys != null) && variableKeys.hasMoreElements())
      {
        String key = (String) variableKeys.nextElement();
                
        stringBuffer.append("<F N=\"");
        stringBuffer.append(escape(key));
        stringBuffer.append("\" V=\"");
        stringBuffer.append(escape((String) recipient.getVariables().get(key)));
        stringBuffer.append("\"/>");
      }
            
      stringBuffer.append("</R>");
    }
        
    stringBuffer.append("</DELIVERY_DOCUMENT>");
        
    return stringBuffer.toString();
  }

  public void clearRecipients()
    throws MCSException
  {
    // Only the queue is emptied; the channel, body and threshold are kept for later recipients.
    mRecipients.clear();
  }
}
