/*
 * Writes the body parts of a multipart/form-data request into a buffered stream. writeFormFields
 * emits one part per non-empty string field. writeFiles emits one part per existing, non-empty
 * file, all under the field name "files". Each part opens with "--" followed by the caller's
 * boundary. Neither method writes the closing boundary, so the caller must end the body after
 * calling both.
 */
package com.norvabex.sspsdk.internal;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class MultipartWriter {
   public int index = -1;

   public final static byte[] PARAM_SEPARATOR = {(byte) ';', (byte) ' '};
   public final static byte[] CRLF = {(byte) '\r', (byte) '\n'};
   public final static byte[] BOUNDARY_PREFIX = {(byte) '-', (byte) '-'};
   public final static byte[] QUOTE = {(byte) '\"'};
   public final static byte[] FORM_DATA_HEADER = "Content-Disposition: form-data; name=\"".getBytes();
   public final static byte[] OCTET_STREAM_HEADER = "Content-Type: application/octet-stream".getBytes();
   public final static byte[] FILENAME_PREFIX = "filename=".getBytes();

   /**
    * A null or empty map writes nothing, and null or empty values are skipped. For key "a", value
    * "1" and boundary B, the part is "--B\r\nContent-Disposition: form-data;
    * name=\"a\"\r\n\r\n1\r\n". Keys and values are encoded with the platform default charset.
    */
   public final static void writeFormFields(BufferedOutputStream stream, byte[] boundary, HashMap formFields) throws IOException {
      if ((formFields != null) && (formFields.size() > 0)) {
         for (String key : (Set<String>) formFields.keySet()) {
            String value = (String) formFields.get(key);
            if (value != null && value.length() != 0) {
               stream.write(BOUNDARY_PREFIX);
               stream.write(boundary);
               stream.write(CRLF);
               stream.write(FORM_DATA_HEADER);
               stream.write(key.getBytes());
               stream.write(QUOTE);
               stream.write(CRLF);
               stream.write(CRLF);
               stream.write(value.getBytes());
               stream.write(CRLF);
               stream.flush();
            }
         }
      }
   }

   /**
    * A file part adds a quoted filename and an octet-stream Content-Type line before the blank
    * line. Missing or zero-length files are skipped entirely.
    */
   public final static void writeFiles(BufferedOutputStream stream, byte[] boundary, ArrayList fileFields) throws IOException {
      if ((fileFields != null) && (fileFields.size() > 0)) {
         int length;
         for (UploadFile fileEntry : (ArrayList<UploadFile>) fileFields) {
            File file = fileEntry.file;
            if (file.exists() && file.length() > 0L) {
               stream.write(BOUNDARY_PREFIX);
               stream.write(boundary);
               stream.write(CRLF);
               stream.write(FORM_DATA_HEADER);
               stream.write("files".getBytes());
               stream.write(QUOTE);
               stream.write(PARAM_SEPARATOR);
               stream.write(FILENAME_PREFIX);
               stream.write(QUOTE);
               stream.write(fileEntry.name.getBytes());
               stream.write(QUOTE);
               stream.write(CRLF);
               stream.write(OCTET_STREAM_HEADER);
               stream.write(CRLF);
               stream.write(CRLF);


               // Copies the file in 4 KB chunks. A read or write error is logged and passed on
               // to the caller, and the part is not closed.
               try (FileInputStream in = new FileInputStream(file)) {
                  byte[] buffer = new byte[1024 * 4];
                  while ((length = in.read(buffer)) != -1) {
                     stream.write(buffer, 0, length);
                  }
               } catch (Exception e) {
                  Logger.error("ssp_sdk", "ssp_multi_post", e);
                  throw e;
               }
               stream.write(CRLF);
               stream.flush();
            }
         }
      }
   }
}
