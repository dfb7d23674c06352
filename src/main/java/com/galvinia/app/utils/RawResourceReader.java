/*
 * Reads a raw resource from the application's resources into a String, decoded as UTF-8, in chunks
 * of 1024 chars. If reading throws IOException, the stack trace is printed and the text read so
 * far is returned. The finally block always closes the input stream.
 */
package com.galvinia.app.utils;

import com.galvinia.app.GalviNiaApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class RawResourceReader {

	public static String getRaw(int resource) {
		InputStream inputStream = GalviNiaApplication.getApp().getResources().openRawResource(resource);

		Writer writer = new StringWriter();

		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return writer.toString();
	}

}
