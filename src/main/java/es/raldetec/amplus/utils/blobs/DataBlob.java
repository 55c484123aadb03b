package es.raldetec.amplus.utils.blobs;

import es.raldetec.amplus.utils.Base64Coder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file as it travels in a BINARY column: its name and its content in base64.
 */
public class DataBlob {

	String mName;
	String mData;

	/**
	 * Name and data are null until make runs.
	 */
	public DataBlob() {
	}

	public DataBlob(String name, String data) {
		mName = name;
		mData = data;
	}

	public String getName() {
		return mName;
	}

	public String getData() {
		return mData;
	}

	/**
	 * Reads the file at path: the name is the file's own name, without its folder.
	 */
	public void make(String path) throws IOException {
		File file = new File(path);
		FileInputStream in = new FileInputStream(file);
		// The whole file is held in memory, and its base64 text is about a third larger.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				bytes.write(buffer, 0, read);
		} finally {
			in.close();
		}
		// These are set only after the read succeeds, so a failed make keeps the previous values.
		mName = file.getName();
		mData = new String(Base64Coder.encode(bytes.toByteArray()));
	}

	/**
	 * Writes the content to dir + name; dir ends in "/" and must exist.
	 */
	public void save(String dir) throws IOException {
		// An existing file with that name is replaced.
		FileOutputStream out = new FileOutputStream(dir.concat(mName));
		try {
			out.write(Base64Coder.decode(mData));
		} finally {
			out.close();
		}
	}
}
