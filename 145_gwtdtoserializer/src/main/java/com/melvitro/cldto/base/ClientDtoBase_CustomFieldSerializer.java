package com.melvitro.cldto.base;

import com.google.gwt.user.client.rpc.CustomFieldSerializer;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

import java.util.HashMap;

/**
 * GWT RPC field serializer of ClientDtoBase (client and server side): a DTO's value slots and its child/parent links
 * are transient fields, which GWT's default serialization leaves out; they cross here with the rest of its state.
 */
public final class ClientDtoBase_CustomFieldSerializer extends CustomFieldSerializer<ClientDtoBase> {

	public static void serialize(SerializationStreamWriter writer, ClientDtoBase dto) throws SerializationException {
		writeSlots(writer, dto.values);
		writer.writeObject(dto.modified);
		writer.writeShort(dto.dtoDictIndex);
		writer.writeShort(dto.childEndIndex);
		writeSlots(writer, dto.childsParents);
		writer.writeShort(dto.dtoGroupIndex);
		writer.writeObject(dto.additionalDataMap);
	}

	@SuppressWarnings("unchecked")
	public static void deserialize(SerializationStreamReader reader, ClientDtoBase dto) throws SerializationException {
		dto.values = readSlots(reader);
		dto.modified = (byte[]) reader.readObject();
		dto.dtoDictIndex = reader.readShort();
		dto.childEndIndex = reader.readShort();
		dto.childsParents = readSlots(reader);
		dto.dtoGroupIndex = reader.readShort();
		dto.additionalDataMap = (HashMap<String, Object>) reader.readObject();
	}

	/**
	 * The slots one by one (their count first, -1 for none): a compiled app's serialization policy knows the types a
	 * slot holds (the white-listed ones, strings, DTOs), not Object[].
	 */
	private static void writeSlots(SerializationStreamWriter writer, Object[] slots) throws SerializationException {
		writer.writeInt(slots == null ? -1 : slots.length);
		if (slots != null)
			for (Object slot : slots)
				writer.writeObject(slot);
	}

	private static Object[] readSlots(SerializationStreamReader reader) throws SerializationException {
		int length = reader.readInt();
		if (length < 0)
			return null;
		Object[] slots = new Object[length];
		for (int i = 0; i < length; i++)
			slots[i] = reader.readObject();
		return slots;
	}

	@Override
	public void serializeInstance(SerializationStreamWriter writer, ClientDtoBase dto) throws SerializationException {
		serialize(writer, dto);
	}

	@Override
	public void deserializeInstance(SerializationStreamReader reader, ClientDtoBase dto) throws SerializationException {
		deserialize(reader, dto);
	}
}
