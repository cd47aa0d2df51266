/*
 * Stores a Date as its epoch milliseconds written as a long, and rebuilds a new Date from that
 * long on read.
 */
package com.melvitro.cldto.serializer;

import com.melvitro.cldto.serializer.readerwriter.DtoReader;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

import java.util.Date;

public class DtoDateSerializer extends DtoSerializerBase {

	public DtoDateSerializer() {
		name = "Date";
	}

	@Override
	public void write(Object o, DtoWriter streamWriter) throws Exception {
		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoDateSerializer -> writeBoolean ..... "+o);
		}
		// A null or non-Date value throws here, before anything is written, because the cast and
		// getTime run first.
		Date d = (Date)o;
		streamWriter.writeLong(d.getTime());
	}
	@Override
	public Object read(DtoReader streamReader) throws Exception {
		long timeInMillis = streamReader.readLong();
		Date d = new Date(timeInMillis);
		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoDateSerializer -> readBoolean ....."+d);
		}
		return d;
	}

}
