package com.lanbelor.groups.cluster.msg;

import com.lanbelor.groups.util.SerializeContainer;

import org.jgroups.Address;

/**
 * A message to send through a Group: its header (action and optional value), an optional single
 * destination and the byte buffer.
 */
public class SMessage {

	private MessageHeader header;
	private Address dest = null;
	private byte[] buffer = null;

	public SMessage(MessageAction action) {
		this.header = new MessageHeader(action);
	}

	/**
	 * The header itself (not a copy): values set on it are sent.
	 */
	public MessageHeader getHeaderRef() {
		return header;
	}

	public Address getDest() {
		return dest;
	}

	public void setDest(Address dest) {
		this.dest = dest;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	/**
	 * Takes the serialized bytes as buffer and notes their serializer in the header, so the receiver reads
	 * them with ObjSerializer.fromByteArr(msg.getBuffer(), header.getUsedSerializer()).
	 */
	public void setObjBuffer(SerializeContainer container) {
		this.buffer = container.getB();
		this.header.setUsedSerializer(container.getType());
	}

}
