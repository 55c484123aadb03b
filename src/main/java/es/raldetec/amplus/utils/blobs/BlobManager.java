/*
 * Packs a file name and its content into one Base64 string, and unpacks it again. The decoded
 * bytes hold a 100-byte name field, zero padded, followed by the raw content, while DataBlob keeps
 * the content as its own Base64 string.
 */
package es.raldetec.amplus.utils.blobs;

import es.raldetec.amplus.utils.Base64Coder;

public class BlobManager {

	public static DataBlob getBlobFromBase64(String mBase64){
		//decode from base64
		byte[] bytes = Base64Coder.decode(mBase64);
		
		//get filename
		byte[] filenamebytes = new byte[100];
		// A decoded input shorter than 100 bytes throws ArrayIndexOutOfBoundsException in this
		// loop.
		for (int i = 0; i < 100; i++)
			filenamebytes[i] = bytes[i];
		// Decodes with the platform default charset; the later trim() strips the zero padding,
		// since zero sorts below the space character.
		String filename = new String(filenamebytes);
		
		//get data
		byte[] databytes = new byte[bytes.length - 100];
		for (int i = 100,j = 0; i < bytes.length; i++,j++)
			databytes[j] = bytes[i];
		//encode to base64
		char[] data = Base64Coder.encode(databytes);
		
		DataBlob retVal = new DataBlob(filename.trim(),new String(data));
				
		return retVal;
	}
	
	public static String getBase64FromBlob(DataBlob mBlob){
		
		//get filename bytes
		byte[] filenamebytes_no_padding = mBlob.getName().getBytes();
		byte[] filenamebytes = new byte[100];
		
		// A name longer than 100 bytes throws here. A 5-byte name fills bytes 0 to 4 and leaves 5
		// to 99 zero.
		for (int i = 0; i < filenamebytes_no_padding.length; i++)
			filenamebytes[i] = filenamebytes_no_padding[i];
		for (int i = filenamebytes_no_padding.length; i < 100; i++)
			filenamebytes[i] = 0;
		
		//get data bytes
		
		byte[] databytes = Base64Coder.decode(mBlob.getData());
		
		//create final bytes
		
		byte[] totalbytes = new byte[filenamebytes.length + databytes.length];
		
		System.arraycopy(filenamebytes, 0, totalbytes, 0, filenamebytes.length);
		// The content starts at offset 100, the same offset getBlobFromBase64 reads from.
		System.arraycopy(databytes, 0, totalbytes, filenamebytes.length, databytes.length);
		
		//encode to base64
		
		char[] totalbase64 = Base64Coder.encode(totalbytes);
		
		String retValue = new String(totalbase64);
			
		return retValue;
	}
}
