package com.melvitro.cldto.serializer.readerwriter;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * @name				DtoReader 
 * @description			Interface to read from inputstream this could be any stream and depens how it will implemented
 */
public interface DtoReader {
	// ADD SUPPORTED DATA TYPES HERE
	/**
	 * @name				readBoolean 
	 * @description			this will read from instream and return it as a boolean
	 * @return				Boolean		Returns the boolean taken from readeing inputstream
	 * @throws 				Exception 	In case of problem while reading
	 */
	boolean readBoolean() throws Exception;//Boolean
	/**
	 * @name				readByte 
	 * @description			this will read from instream and return it as a byte
	 * @return				Byte		Returns the byte taken from readeing inputstream
	 * @throws 				Exception 	In case of problem while reading
	 */
	byte readByte() throws Exception;//byte
	/**
	 * @name				readChar 
	 * @description			this will read from instream and return it as a Char
	 * @return				Char 		Returns the char taken from readeing inputstream
	 * @throws 				Exception 	In case of problem while reading
	 */
	char readChar() throws Exception;//Char
	/**
	 * @name				readDouble 
	 * @description			this will read from instream and return it as a double
	 * @return				Double 		Returns the double taken from readeing inputstream
	 * @throws 				Exception 	In case of problem while reading
	 */
	double readDouble() throws Exception;
	/**
	 * @name				readFloat 
	 * @description			this will read from instream and return it as a float
	 * @return				Float	 	Returns the float taken from readeing inputstream
	 * @throws 				Exception 	In case of problem while reading
	 */
	float readFloat() throws Exception;//Float
	/**
	 * @name				readInt 
	 * @description			this will read from instream and return it as a int
	 * @return				int		 	Returns the int taken from readeing inputstream
	 * @throws 				Exception 	In case of problem while reading
	 */
	int readInt() throws Exception;//int
	/**
	 * @name				readLong 
	 * @description			this will read from instream and return it as a Long
	 * @return				Long 		Returns the long taken from readeing inputstream
	 * @throws 				Exception 	In case of problem while reading
	 */
	long readLong() throws Exception;//Long
	/**
	 * @name				readObject 
	 * @description			this will read from instream and return it as a Object
	 * @return				Object		Returns the object taken from readeing inputstream
	 * @throws 				Exception 	In case of problem while reading
	 */
	Object readObject() throws Exception;
	/**
	 * @name				readShort 
	 * @description			this will read from instream and return it as a short
	 * @return				short 		Returns the short taken from readeing inputstream
	 * @throws 				Exception 	In case of problem while reading
	 */
	short readShort() throws Exception;//short
	/**
	 * @name				readString 
	 * @description			this will read from instream and return it as a String
	 * @return				String 		Returns the String taken from readeing inputstream
	 * @throws 				Exception 	In case of problem while reading
	 */
	String readString() throws Exception;//String
	
	/**
	 * @name				getDto 
	 * @description			this will return a CLientDtoBase with its content
	 * @return				ClientDtoBase 			Returns a dto readed from dtoInputStream 
	 */
	ClientDtoBase getDto();
}
