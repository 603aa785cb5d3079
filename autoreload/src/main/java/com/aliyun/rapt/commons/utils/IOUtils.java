/*
 * Drains a stream into memory in 4096-byte chunks and decodes all the bytes as UTF-8 in one step,
 * so a multi-byte character split across two chunks still decodes whole.
 */
package com.aliyun.rapt.commons.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /**
     * Reads the stream to its end. The caller closes it.
     *
     * @param inputStream stream to read
     * @return the whole stream as UTF-8 text
     * @throws IOException when reading fails
     */
    public static String toString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }
}
