package com.prirolio.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
	
	/**
	 * Each read pulls at most 16384 bytes into one buffer that is reused for the whole copy.
	 */
	private static final Integer BUFFER_SIZE = 16384;
	
    /**
     * Method that makes the specified log file directory if it doesn't already exist.
     *
     * @param logDir  Full path to the directory that should contain the log file(s).
     */
    public void makeLogDir(String logDir) throws Exception {
        File file = new File(logDir);
        if(!file.exists()) {
        	if(!file.mkdirs()) {
        		throw new IOException("Could Not Make Log File Directory");
        	}
        }
    }
    
    /**
     * Method that copies input to output streams passed to it.
     *
     * @param in  InputStream to read from.
     * @param out  OutputStream to write to.
     */
    public static void copyStreams(InputStream in, OutputStream out)
    		throws IOException {
    	byte[] bytes = new byte[BUFFER_SIZE];
        int len;
        // Loops until read returns -1. Only len bytes are written, since a read may fill just part
        // of the buffer. Neither stream is closed here.
        while ((len = in.read(bytes)) != -1) {
            out.write(bytes, 0, len);
        }
    }
}
