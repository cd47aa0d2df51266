package com.melvitro.cldto.serializer.readerwriter;

/**
 * @name				DtoWriter 
 * @description			Interface to write to outputstream this could be any stream and depens how it will implemented
 */
public interface DtoWriter {
	// ADD SUPPORTED DATA TYPES HERE
	/**
	 * @name				writeBoolean 
	 * @description			this will write a boolean to the OutputStream
	 * @throws 				Exception 	In case of problem while writing
	 */
	void writeBoolean(boolean value) throws Exception;
	/**
	 * @name				writeByte 
	 * @description			this will write a Byte to the OutputStream
	 * @throws 				Exception 	In case of problem while writing
	 */
	void writeByte(byte value) throws Exception;
	/**
	 * @name				writeChar 
	 * @description			this will write a Char to the OutputStream
	 * @throws 				Exception 	In case of problem while writing
	 */
	void writeChar(char value) throws Exception;
	/**
	 * @name				writeDouble 
	 * @description			this will write a Double to the OutputStream
	 * @throws 				Exception 	In case of problem while writing
	 */
	void writeDouble(double value) throws Exception;
	/**
	 * @name				writeFloat
	 * @description			this will write a Float to the OutputStream
	 * @throws 				Exception 	In case of problem while writing
	 */
	void writeFloat(float value) throws Exception;
	/**
	 * @name				writeInt
	 * @description			this will write a Int to the OutputStream
	 * @throws 				Exception 	In case of problem while writing
	 */
	void writeInt(int value) throws Exception;
	/**
	 * @name				writeLong 
	 * @description			this will write a Long to the OutputStream
	 * @throws 				Exception 	In case of problem while writing
	 */
	void writeLong(long value) throws Exception;
	/**
	 * @name				writeObject 
	 * @description			this will write a Object to the OutputStream
	 * @throws 				Exception 	In case of problem while writing
	 */
	void writeObject(Object value) throws Exception;
	/**
	 * @name				writeShort 
	 * @description			this will write a Short to the OutputStream
	 * @throws 				Exception 	In case of problem while writing
	 */
	void writeShort(short value) throws Exception;
	/**
	 * @name				writeString
	 * @description			this will write a String to the OutputStream
	 * @throws 				Exception 	In case of problem while writing
	 */
	void writeString(String value) throws Exception;
}
