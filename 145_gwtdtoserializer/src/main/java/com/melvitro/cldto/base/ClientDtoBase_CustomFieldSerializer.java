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
		writer.writeObject(dto.values);
		writer.writeObject(dto.modified);
		writer.writeShort(dto.dtoDictIndex);
		writer.writeShort(dto.childEndIndex);
		writer.writeObject(dto.childsParents);
		writer.writeShort(dto.dtoGroupIndex);
		writer.writeObject(dto.additionalDataMap);
	}

	@SuppressWarnings("unchecked")
	public static void deserialize(SerializationStreamReader reader, ClientDtoBase dto) throws SerializationException {
		dto.values = (Object[]) reader.readObject();
		dto.modified = (byte[]) reader.readObject();
		dto.dtoDictIndex = reader.readShort();
		dto.childEndIndex = reader.readShort();
		dto.childsParents = (Object[]) reader.readObject();
		dto.dtoGroupIndex = reader.readShort();
		dto.additionalDataMap = (HashMap<String, Object>) reader.readObject();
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
