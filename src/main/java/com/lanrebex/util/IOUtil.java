package com.lanrebex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A simple IO utility class for pulling text out of files and streams.
 *
 */
public class IOUtil {

	/**
	 * Reports an unexpected error within Lanrebex, so as to provide some diagnostic msg.
	 *
	 * @param stackTrace The trace of the error.
	 */
	public static void report(String stackTrace){
		// Writes to standard error only; nothing is thrown.
		System.err.println("AN UNEXPECTED ERROR HAS OCCURED IN LANREBEX:" + "\n" + stackTrace + "\n" + "To report this error, please visit https://support.example/forum");
	}

	/**
	 * Deletes a file.
	 * (this method will delete the last piece of the path denoted by file, NOT the whole file path).
	 * @param file
	 */
	public static boolean delete(File file) {
		
		// Removes just the final path entry, and a non-empty directory is not removed.
		return file.delete();
	}

	/**
	 * Writes a string to a text file using UTF-8.
	 * 
	 * @param file The file to write to.
	 * @param text The string of text to write.
	 * 
	 * @throws IOException
	 */
	public static void write(File file, String text) throws IOException {
		
		write(file, text, "UTF-8");
	}	

	/**
	 * Writes a string to a text file with the specified charset encoding.
	 * 
	 * @param file The file to write to.
	 * @param text The string of text to write.
	 * @param charset The charset encoding string.
	 * 
	 * @throws IOException
	 */
	public static void write(File file, String text, String charset) throws IOException {
		Charset charSet = Charset.forName(charset);
		// Overwrites any existing file.
		FileOutputStream out = new FileOutputStream(file);
		OutputStreamWriter os = new OutputStreamWriter(out, charSet);
		PrintWriter sr = new PrintWriter(os);
		// println adds a trailing line separator after the text.
		sr.println(text);
		// Closing the PrintWriter closes the writer and stream too; the later closes do nothing.
		// If writing throws, the stream is left open.
		sr.close();
		os.close();
		out.close();
	}
	/**
	 * Appends a string to a text file using UTF-8.
	 * 
	 * @param file The file to write to.
	 * @param text The string of text to write.
	 * 
	 * @throws IOException
	 */
	public static void append(File file, String text) throws IOException {
		
		append(file, text, "UTF-8");
	}	

	/**
	 * Appends a string to a text file with the specified charset encoding.
	 * 
	 * @param file The file to write to.
	 * @param text The string of text to write.
	 * @param charset The charset encoding string.
	 * 
	 * @throws IOException
	 */	
	public static void append(File file, String text, String charset) throws IOException {
		Charset charSet = Charset.forName(charset);
		// Opens in append mode; unlike write, print adds no line separator.
		FileOutputStream out = new FileOutputStream(file, true);
		OutputStreamWriter os = new OutputStreamWriter(out, charSet);
		PrintWriter sr = new PrintWriter(os);
		sr.print(text);
		sr.close();
		os.close();
		out.close();
	}
	
	public static String read(File file) throws IOException {
		return readFile(file, Charset.forName("UTF-8"));	
	}
	public static String read(File file, String charsetString) throws IOException {
		return readFile(file, Charset.forName(charsetString));
	}
	
	private static String readFile(File file, Charset charset) throws IOException {
		// The finally closes the file stream even when decoding fails.
		FileInputStream stream = new FileInputStream(file);
		try {
			Reader sr = new BufferedReader(new InputStreamReader(stream, charset));
		    StringBuilder builder = new StringBuilder();
		    char[] buffer = new char[8192];
		    int read = 0;
		    // The loop stops on the first read returning 0 or -1.
		    while ((read = sr.read(buffer, 0, 8192)) > 0) {
		      builder.append(buffer, 0, read);
		    }
		    return builder.toString();
		} finally {
			stream.close();
		}
	}

	/**
	 * The finally closes the file stream even when writeObject throws.
	 */
	public static void writeObj(File file, Serializable object) throws IOException {
		FileOutputStream stream = new FileOutputStream(file);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(stream);
			oos.writeObject(object);
			oos.close();
		} finally {
			stream.close();
		}
	}
	public static Serializable readObj(File file) throws IOException, ClassNotFoundException {
		FileInputStream stream = new FileInputStream(file);
		try {
			ObjectInputStream ois = new ObjectInputStream(stream);
			Serializable object = (Serializable)ois.readObject();
			ois.close();
			return object;
		} finally {
			stream.close();
		}
	}

	/**
	 * Returns the number of bytes copied; neither stream is closed, and an IOException becomes a
	 * RuntimeException.
	 */
	public static long copy(InputStream from, OutputStream to){
		byte[] buf = new byte[8192];
	    long total = 0;
	    int read;
	    try {
			while ((read = from.read(buf)) != -1) {
			  to.write(buf, 0, read);
			  total += read;
			}
		} catch (IOException ioe){
			throw new RuntimeException("IOUtil.copy; error reading stream; ioe: ", ioe);
		}
	    return total;
	}
	
	/**
	 * Always decodes as UTF-8 and closes the stream in all cases.
	 */
	public static String toString(InputStream stream) throws IOException {

		char[] buffer = new char[1024];
        StringBuilder builder = new StringBuilder();
		try {
			Reader reader = new InputStreamReader(stream, "UTF-8");
			try {
				int charRead;

				while ((charRead = reader.read(buffer, 0, 1024)) >= 0) {
					builder.append(buffer, 0, charRead);
				}
				
			} finally {
				reader.close();
				stream.close();
			}
        } catch (UnsupportedEncodingException e) {
			// skip
        }
		return builder.toString();
	}

	public static String stackTraceToString(Throwable t) {
	    StringBuilder stackTrace = new StringBuilder();
	    for (StackTraceElement x : t.getStackTrace()){
	    	stackTrace.append(x.toString());
	    	stackTrace.append("\n"); // line break.
	    }
	    return stackTrace.toString();
	}

	public static void deleteFolder(File folder) {
	    // Deletes children depth first so each directory is empty before its own delete.
	    File[] files = folder.listFiles();
	    if(files!=null) { // listFiles returns null if folder is not a readable directory
	        for(File f: files) {
	            if(f.isDirectory()) {
	                deleteFolder(f);
	            } else {
	                f.delete();
	            }
	        }
	    }
	    folder.delete();
	}
	
	
	/**
	 * Copies an entire folder.
	 * 
	 * @param sourceLocation
	 * @param targetLocation
	 * @throws IOException
	 * 
	 */
	public static void copyFolder(File sourceLocation , File targetLocation) throws IOException {
      
      if (sourceLocation.isDirectory()) {
         if (!targetLocation.exists()) {
             // Only the last path part is created; a missing parent makes later file copies fail.
             targetLocation.mkdir();
         }
         
         // Recursion copies children under the same names.
         String[] children = sourceLocation.list();
         for (int i=0; i<children.length; i++) {
           copyFolder(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
         }
      } else {
          
         // The finally blocks close both streams even when opening the target, a read or a write throws.
         InputStream in = new FileInputStream(sourceLocation);
         try {
             OutputStream out = new FileOutputStream(targetLocation); 
             try {
                 // Copy the bits from instream to outstream
                 byte[] buf = new byte[1024];
                 int len;
                 while ((len = in.read(buf)) > 0) {
                     out.write(buf, 0, len);
                 }
             } finally {
                 out.close();
             }
         } finally {
             in.close();
         }
      }
    }

	
     /**
      * Zips a directory recursively.
      * 
      * @param input
      * @param output
      * @throws IOException
      */
	 public static void zipFolder(File input, File output) throws IOException {

        List<File> fileList = new ArrayList<File>();
        collectFiles(input, fileList);

        writeZip(input, fileList, output);

    }

    private static void collectFiles(File dir, List<File> fileList) throws IOException {

        // listFiles returns null for a non-directory, which ends in a NullPointerException here.
        for (File file : dir.listFiles()) {
            fileList.add(file);

            if (file.isDirectory()) {
                collectFiles(file, fileList);
            }
        }

    }

    private static void writeZip(File directory, List<File> files, File zipFile) throws IOException {

		FileOutputStream fos = new FileOutputStream(zipFile);
		ZipOutputStream zos = new ZipOutputStream(fos);
		try {
			for (File file : files) {
				
			    // Directories get no entries, so empty directories are not in the zip.
			    if (!file.isDirectory()) { // we only zip files, not directories
			        addToZip(directory, file, zos);
			    }
			}

			zos.close();
		} finally {
		    // closed even when adding a file throws
		    fos.close();
		}

    }

    private static void addToZip(File directory, File file, ZipOutputStream zos) throws FileNotFoundException, IOException {

        FileInputStream fis = new FileInputStream(file);
        try {

            // we want the zipEntry's path to be a relative path that is relative to the directory being zipped, so chop off the rest of the path
            String zipFilePath = file.getCanonicalPath().substring(directory.getCanonicalPath().length() + 1, file.getCanonicalPath().length());
            ZipEntry zipEntry = new ZipEntry(zipFilePath);
			zos.putNextEntry(zipEntry);


            byte[] bytes = new byte[1024];
            int length;

            // The loop condition is >= 0, so a read returning 0 only writes nothing and the loop goes
            // on.
            while ((length = fis.read(bytes)) >= 0) {
                zos.write(bytes, 0, length);
            }

            zos.closeEntry();
        } finally {
            // closed even when adding the entry or writing to the zip throws
            fis.close();
        }

    }
}
