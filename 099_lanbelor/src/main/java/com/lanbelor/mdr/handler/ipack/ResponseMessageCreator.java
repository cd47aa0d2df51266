/*
 * Turns an exception and its chain of causes into a nested tree of error response entries for a
 * response message. createErrorMessage walks the cause chain and calls createCT once for each
 * throwable in it. Each entry after the first is added to the causes list of the entry before it,
 * so the tree is one deep chain rather than a flat list. main builds a four-level sample chain,
 * wraps the result in a login output and prints the marshalled XML.
 */
package com.lanbelor.mdr.handler.ipack;

import com.lanbelor.ipack.ws.common.AdapterResponseMessageCT;
import com.lanbelor.ipack.ws.session.LoginOutputCT;
import com.lanbelor.ipack.ws.session.LoginResultCT;
import com.lanbelor.ipack.ws.shared.AdapterResponseSeverity;
import com.lanbelor.ipack.ws.util.MarshallerProvider;
import com.lanbelor.ipack.ws.util.MarshallerUtil;
import com.lanbelor.mdr.handler.ipack.common.ErrorCode;
import com.lanbelor.mdr.handler.ipack.common.IPackException;
import com.lanbelor.xml.writer.XmlSerializer;

import org.w3c.dom.Document;

public class ResponseMessageCreator
{
  public static AdapterResponseMessageCT createErrorMessage(Exception exception)
  {
    // Stays null when the exception is null, so callers get null rather than an empty entry.
    AdapterResponseMessageCT ret = null;
    if (exception != null)
    {
      AdapterResponseMessageCT root = null;
      Throwable current = exception;
      while (current != null)
      {
        AdapterResponseMessageCT cause = createCT(current);
        if (root == null)
        {
          // The first throwable is the outermost one; its entry is what the method returns.
          root = cause;
          ret = root;
        }
        else
        {
          root.getCauses().add(cause);
          // Moves the attach point down, so the chain ROOT, 1st, 2nd, 3st becomes
          // ROOT.causes=[1st], 1st.causes=[2nd], 2nd.causes=[3st].
          root = cause;
        }
        
        // Grab next exception
        current = current.getCause();
      }
      
      ret.setMessageDetail(exception.getMessage());
    }
    
    return ret;
  }
  
  /**
   * Builds one entry, always with severity ERROR; only an IPackException supplies location, code
   * and code name, and any other throwable gets the GENERIC_ERROR code.
   */
  private static AdapterResponseMessageCT createCT(Throwable exception)
  {
    AdapterResponseMessageCT cause = null;
    if (exception != null)
    {
      cause = new AdapterResponseMessageCT();
      if (exception instanceof IPackException)
      {
        IPackException e = (IPackException)exception;
        cause.setLocation(e.getLocation());
        cause.setMessageCode(e.getCode());
        cause.setMessageCodeName(e.getCodeName());
      }
      else
      {
        cause.setMessageCode(ErrorCode.GENERIC_ERROR.code);
      }
      
      cause.setMessageDetail(exception.getMessage());
      cause.setSeverity(AdapterResponseSeverity.ERROR);
    }
    
    return cause;
  }
  
  
  
  
  /**
   * Prints a sample: ROOT and 1st_Child are IPackExceptions with codes, while 2st_Child and
   * 3st_Child are plain exceptions and so show GENERIC_ERROR.
   */
  public static void main(String[] args)
  {
    try
    {
      Exception e3 = createException("3st_Child", null, null);
      Exception e2 = createException("2st_Child", e3, null);
      Exception e1 = createException("1st_Child", e2, ErrorCode.MISSING_PARAM);
      Exception e = createException("ROOT", e1, ErrorCode.FAILED_ASSERTION_CREATION);
      
      AdapterResponseMessageCT ct = createErrorMessage(e);
      
      LoginOutputCT output = new LoginOutputCT();
      LoginResultCT value = new LoginResultCT();
      value.setSeverity(AdapterResponseSeverity.ERROR);
      value.getMessageList().add(ct);
      output.setResult(value);
      
      Document doc = MarshallerUtil.marshal(output, MarshallerProvider.getSessionMarshaller());
      System.out.println(new XmlSerializer().serialize(doc));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * A null code yields a plain Exception; otherwise an IPackException that gets msg as both its
   * message and its third argument.
   */
  private static Exception createException(String msg, Throwable cause, ErrorCode code)
  {
    Exception ret = null;
    if (code != null)
    {
      ret = new IPackException(msg, cause, msg, code);
    }
    else
    {
      ret = new Exception(msg, cause);
    }
    
    return ret;
  }

}
