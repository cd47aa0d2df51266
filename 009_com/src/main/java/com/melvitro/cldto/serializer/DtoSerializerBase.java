/*
 * Defines the contract every type serializer implements and the shared wire format for DTOs.
 * serialTypes is a static table indexed by a field's object type index: writeOneDto and readOneDto
 * dispatch each field through it, and the list, array and DTO serializers call back into it. A DTO
 * frame is the additional-data object, a group short, a dictionary short, the tagged non-null
 * values closed by -10, then the tagged non-null child/parent slots closed by -20. Read must
 * consume these parts in exactly that order.
 */
package com.melvitro.cldto.serializer;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldto.serializer.readerwriter.DtoReader;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

import java.util.HashMap;

public abstract class DtoSerializerBase {
	/**
	 * Positions are the wire contract: DTOFieldDef.getObjTypeIndex() refers to them, and the list
	 * and array serializers hard-code 0 and 1, so reordering entries changes how streams decode.
	 */
	protected static DtoSerializerBase[] serialTypes = { 
						/* 0=OBJECT */new DtoObjectSerializer(),
						/* 1=String; */	new DtoStringSerializer(),
						/* 2=int; */new DtoIntSerializer(),
						/* 3=boolean; */new DtoBooleanSerializer(),
						/* 4=short; */ new DtoShortSerializer(),
						/* 5=long; */new DtoLongSerializer(),
						/* 6=Date; */new DtoDateSerializer(),
						/* 7=ClientDtoBase; */	new DtoSerializer(),
						/* 8=ArrayList<ClientDtoBase>  */new DtoArrayListDtoSerializer(), 
						/* 9=ArrayList<String>  */new DtoArrayListStringSerializer(), 
						/* 10=ArrayList<byte[]>  */new DtoArrayListByteASerializer(), 
						/* 11=String[]  */new DtoStringArraySerializer(), 
						};
	
	protected String name="default(obj)";

	/* logging */
	public static int logL = 0; /* 0=off ; higher values log more detail */

	/**
	 * Each read must consume exactly what the matching write produced, because callers chain reads
	 * with no length prefixes.
	 */
	public  abstract void write(Object o, DtoWriter streamWriter) throws Exception;
	public  abstract Object read(DtoReader streamReader) throws Exception;
	
	/**
	 * Rebuilds one DTO from a frame written by writeOneDto: it fills values by field tag, then
	 * child/parent slots by tag, and returns the filled instance.
	 */
	@SuppressWarnings("unchecked")
	public ClientDtoBase readOneDto(DtoReader streamReader) throws Exception {
		
		// The additional-data map is read first as a plain object; a non-HashMap value throws
		// ClassCastException at the cast.
		HashMap<String, Object> additionalData = (HashMap<String, Object>)streamReader.readObject();
		
		short group = streamReader.readShort();
		short index = streamReader.readShort();
		
		DtoInfo dtoInfo = DtoGroupInfoFac.getInfoFac(group).getDtoInfo(index);
		if (DtoSerializerBase.logL > 4) {
			System.out.println("DtoSerializerBase -> readDtoDictIndex :"+index + " / "+ dtoInfo.getDtoName());
		}
		// len caps the field loop, so at most len tags are read before the -10 terminator is
		// expected.
		int len = dtoInfo.getValueslen();
		/* Instantiate a new Dto */
		DtoCreatorFacCl dtoCreaFac = DtoGroupCreatorFacCl.getCreatorFac(group);
	
		/* reuse an instance preset on the reader, if any */
		ClientDtoBase webDto = streamReader.getDto();
	
		// A DTO preset on the reader is filled in place. Otherwise the group's creator factory
		// builds the concrete class, and a generic ClientDtoBase is the fallback when the group
		// has no factory.
		if (webDto == null) {
			if (dtoCreaFac != null) {
				webDto = dtoCreaFac.getDtoCreatorCl(index).getNewDto();
			} else {
				webDto = new ClientDtoBase(index, group);
			}
		}
	
		webDto.setAdditionalData(additionalData);
	
		if (DtoSerializerBase.logL > 1) {
			System.out.println("DtoSerializerBase -> start readOneDto :"	+ webDto.toStringHeader());
		}
		
		DTOFieldDef[] fields = dtoInfo.getFields();
		Object[] values = webDto.getValues();
		boolean done = false;
		// Fields whose tags never appear keep their prior contents, because write skips null
		// values and sends tags only for the rest.
		for (int i = 0; i < len; i++) {

			try {

				int tag = streamReader.readInt();
				if (tag == -10) {
					if (DtoSerializerBase.logL > 4) {
						System.out.println("DtoSerializerBase -> readFieldIndex -10 = END FIELDS ... for DTO :"+ dtoInfo.getDtoName());
					}
					done = true;
					break;
				}
				// Tags index values and fields directly; for example, with 5 values a tag of 5 or
				// -3 is rejected here, before any array access.
				if (tag < 0 || tag >= values.length || tag >= fields.length) {
					throw new Exception("invalid field index :" + tag + " for DTO :" + dtoInfo.getDtoName());
				}
				if (DtoSerializerBase.logL > 4) {
					System.out.println("DtoSerializerBase -> readFieldIndex :"	+ tag + " / loopIndex: " + i + " / name: " + fields[tag].getName());
				}
				values[tag] = serialTypes[fields[tag].getObjTypeIndex()].read(streamReader);
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("WebDtoBase_CustomFieldSerializer instantiate err :" + e.getMessage(), e);
			}
		}
	
		// If all len fields were present, the loop ends without seeing -10, so that terminator is
		// consumed here to keep the stream aligned; its value is not checked.
		if (!done) {
			int tag = streamReader.readInt();
			if (DtoSerializerBase.logL > 4) {
				System.out.println("DtoSerializerBase -> fields end not reached readFieldIndex end  :"	+ tag + " for DTO : "+ dtoInfo.getDtoName());
			}
		}
	
		int usedChildEndIndex = webDto.getChildEndIndex();
		// Group 2, dictionary 1 is limited to one child/parent slot, matching the same override in
		// writeOneDto so both sides loop the same number of times.
		if (webDto.getDtoGroupIndex() == 2) {
			if (webDto.getDtoDictIndex() == 1) usedChildEndIndex = 1;
	    }

		if (DtoSerializerBase.logL > 2) {
			System.out.println("DtoSerializerBase -> readOneDto -> start read Childs of DTO "+dtoInfo.getDtoName() + " .. len: " + usedChildEndIndex);
	    }

		done = false;
		for (int i = 0; i < usedChildEndIndex; i++) {
			int tag = streamReader.readInt();
			if (tag == -20) {
				if (DtoSerializerBase.logL > 2) {
					System.out.println("DtoSerializerBase -> readChildParentIndex -20 = END childParents for DTO :"	+ dtoInfo.getDtoName());
				}
				done = true;
				break;
			}
			// Child/parent tags follow the value tags: with 5 values and 7 field definitions only
			// 5 and 6 are accepted, and tag 6 is stored in child/parent slot 1.
			if (tag < dtoInfo.getValueslen() || tag >= fields.length) {
				throw new Exception("invalid childParent index :" + tag + " for DTO :" + dtoInfo.getDtoName());
			}
			if (DtoSerializerBase.logL > 4) {
				System.out.println("DtoSerializerBase -> readChildParentIndex :"	+ tag + " / " + fields[tag].getName());					
			}
			Object o = serialTypes[fields[tag].getObjTypeIndex()].read(streamReader);
			webDto.setChildParent(tag-dtoInfo.getValueslen(), o);

		}
		
		// As with fields, a full child/parent section leaves -20 unread, so it is consumed here;
		// with a zero count the loop never runs and this read takes the -20.
		if (!done) {
			int tag = streamReader.readInt();
			if (DtoSerializerBase.logL > 4) {
				System.out.println("DtoSerializerBase -> fields not read readChildParentIndex end  :"+ tag	+" / "+dtoInfo.getDtoName());
			}
		}
		
		return webDto;
		
	}
	
	/**
	 * Writes the DTO frame in the order readOneDto expects. Null values and null child/parent
	 * slots are skipped entirely, so read leaves those slots untouched.
	 */
	public void writeOneDto(DtoWriter streamWriter, ClientDtoBase instance) throws Exception {
		if (DtoSerializerBase.logL > 1) { System.out.println("DtoSerializerBase -> start writeOneDto :"+instance.toStringHeader()); }
		DtoInfo dtoInfo = DtoGroupInfoFac.getInfoFac(instance.getDtoGroupIndex()).getDtoInfo(instance.getDtoDictIndex());
		Object[] values = instance.getValues();
		if (DtoSerializerBase.logL > 4) { System.out.println("DtoSerializerBase -> writeDicIndex :"+instance.getDtoDictIndex()); }
		
		// The additional data goes first, because readOneDto reads it before the group and
		// dictionary shorts that select the DtoInfo.
		streamWriter.writeObject(instance.getAdditionalData());	
		
		streamWriter.writeShort(instance.getDtoGroupIndex());
		streamWriter.writeShort(instance.getDtoDictIndex());

		
		DTOFieldDef[] fields = dtoInfo.getFields();
		
		int written = 0;
		int i=0;
		// fields[i] describes values[i], and read treats the written getIndex() as a position in
		// values, so it must equal i for a value to land back in the same slot.
		for (i = 0; i < values.length; i++) {
			if (values[i] == null) {
				if (DtoSerializerBase.logL > 6) { System.out.println("DtoSerializerBase -> FIELD IS NULL DO NOT WRITE FIELD writeFieldIndex :"+ fields[i].getIndex() + " / loopIndex: " + i + " / name: "+ fields[i].getName()); }
				continue;
			}
			written++;			
			if (DtoSerializerBase.logL > 4) { System.out.println("DtoSerializerBase -> writeFieldIndex :"+ fields[i].getIndex() + " / loopIndex: " + i + " / name: "+ fields[i].getName()); }
			streamWriter.writeInt(fields[i].getIndex());
			serialTypes[fields[i].getObjTypeIndex()].write(values[i],	streamWriter);
		}
		if (DtoSerializerBase.logL > 4) { System.out.println("DtoSerializerBase -> end writeOneDto :"+instance.toStringHeader()+", fields written :"+ written+" of "+i); }
		if (DtoSerializerBase.logL > 4) { System.out.println("DtoSerializerBase -> writeFieldEnd :-10 for DTO : "+dtoInfo.getDtoName()); }
		// -10 is always written, even when every value is null, so read can end its field loop.
		streamWriter.writeInt(-10);
		
		Object[] childParents = instance.getChildsParents(); 
		int usedChildEndIndex = instance.getChildEndIndex();
		if (instance.getDtoGroupIndex() == 2) {
			if (instance.getDtoDictIndex() == 1) usedChildEndIndex = 1;
	    }
		if (DtoSerializerBase.logL > 2) { System.out.println("DtoSerializerBase -> writeOneDto -> start write Childs of DTO " + dtoInfo.getDtoName() + " .. len: " + usedChildEndIndex); }

		for (i = 0; i < usedChildEndIndex; i++) {
			
			if (childParents[i] == null) {
				if (DtoSerializerBase.logL > 6) { System.out.println("DtoSerializerBase -> writeChildOrParent .... childParent: "+i+" == null ... continue..."); }
				continue;				
			}			
			// Child/parent definitions sit after the value definitions in fields: with 5 values,
			// child/parent slot 2 uses fields[7].
			int tag = values.length + i;
			if (DtoSerializerBase.logL > 4) { System.out.println("DtoSerializerBase -> writeChildParentIndex :"+ fields[tag].getIndex() + " / "+fields[tag].getName()); }
			streamWriter.writeInt(fields[tag].getIndex());
			serialTypes[fields[tag].getObjTypeIndex()].write(childParents[i],	streamWriter);
			
		}
		if (DtoSerializerBase.logL > 4) { System.out.println("DtoSerializerBase -> writeChildParent end -20 for DTO : "+dtoInfo.getDtoName()); }
		// -20 is always written, even when usedChildEndIndex is 0, matching read, whose final
		// readInt consumes it when its loop does not reach the terminator.
		streamWriter.writeInt(-20);		
	}
	

}
