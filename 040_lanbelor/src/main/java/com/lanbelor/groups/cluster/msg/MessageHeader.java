package com.lanbelor.groups.cluster.msg;

import com.lanbelor.groups.cluster.handler.HandlerBase;
import com.lanbelor.groups.cluster.handler.HandlerRegistry;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.jgroups.Header;
import org.jgroups.util.Util;

/**
 * The header of a group message (a JGroups header under {@link #HEADER_ID}): the handler type and action
 * name the receiver dispatches on, an optional value object (serialized with JGroups Util), the number of
 * the serializer used for the message buffer, and an optional filter the receiving handler applies (the
 * GroupServiceHandler carries the sending service's "type#instance" in it). It also travels inside a
 * MessageRsp, by Java serialization.
 */
public class MessageHeader extends Header implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Id under which the header is put into the JGroups message; the Group registers the class with this
	 * magic number too.
	 */
	public static final short HEADER_ID = 2140;

	private String handlerType = null;
	private String actionName = null;
	private Object value = null;
	private int usedSerializer = 0;
	private String filter = null;

	/**
	 * The action on the sending member; on a receiving member it is looked up from handler type and name.
	 */
	private transient MessageAction action = null;

	/**
	 * For JGroups, which creates the header before reading it from the wire.
	 */
	public MessageHeader() {
	}

	public MessageHeader(MessageAction action) {
		this.action = action;
		if (action != null) {
			this.handlerType = action.getHandler().getHandlerType();
			this.actionName = action.getActionName();
		}
	}

	/**
	 * The action of the message: on a receiving member the one registered under the same handler type and
	 * action name (null if this member has none).
	 */
	public MessageAction getAction() {
		if (action == null && handlerType != null) {
			HandlerBase handler = HandlerRegistry.getInstance().getHandler(handlerType);
			if (handler != null)
				action = handler.getAction(actionName);
		}
		return action;
	}

	public String getHandlerType() {
		return handlerType;
	}

	public String getActionName() {
		return actionName;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public int getUsedSerializer() {
		return usedSerializer;
	}

	public void setUsedSerializer(int usedSerializer) {
		this.usedSerializer = usedSerializer;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	private byte[] valueBytes() throws IOException {
		if (value == null)
			return null;
		try {
			return Util.objectToByteBuffer(value);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("unable to serialize header value of " + handlerType + "/" + actionName, e);
		}
	}

	@Override
	public int size() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			writeTo(out);
			out.flush();
			return bos.size();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void writeTo(DataOutputStream out) throws IOException {
		Util.writeString(handlerType, out);
		Util.writeString(actionName, out);
		Util.writeString(filter, out);
		out.writeInt(usedSerializer);
		byte[] b = valueBytes();
		out.writeBoolean(b != null);
		if (b != null)
			Util.writeByteBuffer(b, out);
	}

	public void readFrom(DataInputStream in) throws IOException, IllegalAccessException, InstantiationException {
		handlerType = Util.readString(in);
		actionName = Util.readString(in);
		filter = Util.readString(in);
		usedSerializer = in.readInt();
		byte[] b = in.readBoolean() ? Util.readByteBuffer(in) : null;
		try {
			value = (b == null) ? null : Util.objectFromByteBuffer(b);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("unable to read header value of " + handlerType + "/" + actionName, e);
		}
	}

	public String toString() {
		return "MessageHeader[" + handlerType + "/" + actionName + ", value=" + value + ", usedSerializer=" + usedSerializer
				+ ((filter != null) ? ", filter=" + filter : "") + "]";
	}

}
