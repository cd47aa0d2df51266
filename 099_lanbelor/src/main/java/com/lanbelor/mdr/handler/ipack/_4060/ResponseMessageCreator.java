/*
 * Turns an exception and its chain of causes into AdapterResponseMessage objects for a service
 * response. Each throwable in the chain becomes one message through createCT. createErrorMessage
 * nests each cause inside the message of the throwable before it. createSimpleErrorMessage instead
 * hangs every message, the top exception's included, in one flat list under a new bare message.
 * main builds a sample chain, wraps the nested form in a LoginResponse and prints the marshalled
 * XML.
 */
package com.lanbelor.mdr.handler.ipack._4060;

import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;
import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponseMessage;
import com.lanbelor.ipack.ws._4060.sessionmessageoutput.LoginResponse;
import com.lanbelor.ipack.ws._4060.util.MarshallerProvider;
import com.lanbelor.ipack.ws._4060.util.MarshallerUtil;
import com.lanbelor.ipack.ws.shared.AdapterResponseSeverity;
import com.lanbelor.mdr.handler.ipack.common.ErrorCode;
import com.lanbelor.mdr.handler.ipack.common.IPackException;
import com.lanbelor.xml.writer.XmlSerializer;

import org.w3c.dom.Document;

public class ResponseMessageCreator {
    /**
     * Returns null for a null exception. Otherwise it returns the top exception's message, and
     * each later throwable is added as the single cause of the message made just before it. For
     * the chain ROOT -> 1st_Child -> 2st_Child -> 3st_Child, the result is four levels deep.
     */
    public static AdapterResponseMessage createErrorMessage(Exception exception) {
        AdapterResponseMessage ret = null;

        if (exception != null) {
            AdapterResponseMessage root = null;
            AdapterResponseMessage cause = null;
            for (Throwable current = exception; current != null; current = current.getCause()) {
                cause = createCT(current);
                if (root == null) {
                    root = cause;
                    ret = root;
                } else {
                    if (root.getCauses() == null) {
                        root.setCauses(new AdapterResponseMessage.Causes());
                    }
                    root.getCauses().getCause().add(cause);
                    // Moving root down the chain is what makes the result nested rather than flat.
                    root = cause;
                }
            }

            // createCT has already set this same detail on ret, so this line does not change the
            // value.
            ret.setMessageDetail(exception.getMessage());
        }

        return ret;
    }

    /**
     * The returned message itself has only messageDetail set, with no code or severity. For a
     * three-exception chain, its causes list holds three entries in chain order, starting with the
     * top exception.
     */
    public static AdapterResponseMessage createSimpleErrorMessage(Exception exception) {
        AdapterResponseMessage ret = null;
        if (exception != null) {
            ret = new AdapterResponseMessage();

            AdapterResponseMessage cause = null;
            for (Throwable current = exception; current != null; current = current.getCause()) {
                cause = createCT(current);
                if (cause != null) {
                    if (ret.getCauses() == null) {
                        ret.setCauses(new AdapterResponseMessage.Causes());
                    }
                    ret.getCauses().getCause().add(cause);
                }
            }

            ret.setMessageDetail(exception.getMessage());
        }

        return ret;
    }

    /**
     * Builds the message for one throwable. An IPackException supplies its location, code and code
     * name; any other throwable gets ErrorCode.GENERIC_ERROR's code and no location. The severity
     * is ERROR in both branches.
     */
    private static AdapterResponseMessage createCT(Throwable exception) {
        AdapterResponseMessage cause = null;

        if (exception != null) {
            cause = new AdapterResponseMessage();
            if (exception instanceof IPackException) {
                IPackException e = (IPackException) exception;
                cause.setLocation(e.getLocation());
                cause.setMessageCode(e.getCode());
                cause.setMessageCodeName(e.getCodeName());
            } else {
                cause.setMessageCode(ErrorCode.GENERIC_ERROR.code);
            }
            cause.setMessageDetail(exception.getMessage());
            cause.setSeverity(AdapterResponseSeverity.ERROR);
        }

        return cause;
    }

    public static void main(String[] args) {
        try {
            // The two innermost exceptions get no ErrorCode, so createException makes them plain
            // Exceptions; this exercises the generic-error branch of createCT.
            Exception e3 = createException("3st_Child", null, null);
            Exception e2 = createException("2st_Child", e3, null);
            Exception e1 = createException("1st_Child", e2, ErrorCode.MISSING_PARAM);
            Exception e = createException("ROOT", e1, ErrorCode.FAILED_ASSERTION_CREATION);

            AdapterResponseMessage ct = createErrorMessage(e);

            LoginResponse output = new LoginResponse();
            AdapterResponse value = new AdapterResponse();
            value.setSeverity(AdapterResponseSeverity.ERROR);
            AdapterResponse.Messages messages = new AdapterResponse.Messages();
            messages.getMessage().add(ct);
            value.setMessages(messages);
            output.setStatus(value);
            // Uses the session marshaller, the same one SessionServiceHandler supplies for session
            // responses.
            Document doc = MarshallerUtil.marshal(output, MarshallerProvider.getSessionMarshaller());
            System.out.println(new XmlSerializer().serialize(doc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null code yields an IPackException whose location is the message text; a null code
     * yields a plain Exception.
     */
    private static Exception createException(String msg, Throwable cause, ErrorCode code) {
        Exception ret = null;
        if (code != null) {
            ret = new IPackException(msg, cause, msg, code);
        } else {
            ret = new Exception(msg, cause);
        }
        return ret;
    }
}
