/*
 * Runs one HTTP request on its own thread and reports the result to a DDHttpResponse. The
 * constructor stores the request and starts the thread at once, so no further call is needed. When
 * post data is given, the request is a multipart POST carrying that data as one file part;
 * otherwise it is a GET. On a 200 response, run reads the body through readBytes into a buffer
 * that grows one chunk at a time. It then calls didComplete with the class id, id, buffer and byte
 * count. Any other status, a set cancel flag or an exception leads to didError instead.
 */
package com.dratetec.deadrunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DDHttpConnection implements Runnable
{
    private static final int READ_CHUNK_SIZE = 128;

        private int                   m_id;
        /**
         * m_classid and m_id are never used by the request itself; both callbacks receive them
         * unchanged.
         */
        private int                   m_classid;
        private String                m_url;
        private byte[]                m_postdata;
        /**
         * Checked before each chunk is read; when it is true, the partial body is dropped and run
         * ends in didError.
         */
        private boolean               m_connectionCancelled;
        /**
         * Response body; the array is always longer than the data, so only the first
         * m_requestDataLength bytes are valid.
         */
        private byte[]                m_requestData;
        private int                   m_requestDataLength;
        private DDHttpResponse        m_interface;
        private Thread                m_thisThread;

        /**
         * Every field is assigned before start(), so the new thread sees them all; run may begin
         * before the constructor returns.
         */
        DDHttpConnection(final DDHttpResponse inter,final int classid,final int id,final String url,final byte[] postdata)
        {
                m_id = id;
                m_classid = classid;
                m_url  = url;
                m_postdata = postdata;
                m_connectionCancelled = false;
                m_requestData = null;
                m_requestDataLength = 0;
                m_interface = inter;
                m_thisThread = new Thread(this);
                m_thisThread.start();
        }                

        /**
         * Keeps reading until len bytes have arrived or read returns -1, and returns the count. A
         * result below len therefore means the end of the stream was reached.
         */
        private int readBytes(final InputStream stream,final byte[] data,int off,int len) throws IOException
        {
                int totalread = 0;
                while(len > 0)
                {
                        int n = stream.read(data, off, len);
                        if (n < 0)
                        {
                                break;
                        }
                        off      += n;
                        len      -= n;
                        totalread += n;
                }
            return totalread;
        }

        public void run()
        {
                HttpURLConnection con   = null;
                InputStream       input = null;
                String boundary = "---------------------------14737809831466499882746641449";
                String newLine = "\r\n";
                String dashdash = "--";
                String disposition = "Content-Disposition: form-data; name=\"log\"; filename=\"log\"\r\n";
                String contenttype = "Content-Type: application/octet-stream\r\n\r\n";
                // Closing delimiter of the multipart body: the boundary with "--" on both sides,
                // framed by CRLFs.
                String closing = newLine + dashdash + boundary + dashdash + newLine;
                boolean success = false;
                try
                {
                        URL url = new URL(m_url);
                        con = (HttpURLConnection) url.openConnection();
                        if(m_postdata != null)
                        {
                        	// Post data is sent as a single multipart file part named "log"
                        	con.setDoInput(true);
                        	con.setDoOutput(true);
                        	con.setUseCaches(false);
                            con.setRequestMethod("POST");
                        	con.setRequestProperty("Connection", "Keep-Alive"); 
                        	con.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary); 
                        	// The declared length covers everything written below, not just the data.
                        	con.setRequestProperty("Content-Length", ""+(newLine.length()+dashdash.length()+boundary.length()+newLine.length()+disposition.length()+contenttype.length()+m_postdata.length+closing.length()));
                        	OutputStream output = con.getOutputStream();
                        	// The part is written as CRLF, then "--" with the boundary, then CRLF,
                        	// the part headers and a blank line, then the raw data, then the closing
                        	// boundary: CRLF, "--" with the boundary, "--" and CRLF.
                        	output.write(newLine.getBytes());
                        	output.write(dashdash.getBytes());
                        	output.write(boundary.getBytes());
                        	output.write(newLine.getBytes());
                        	output.write(disposition.getBytes());
                        	output.write(contenttype.getBytes());
                        	output.write(m_postdata);
                        	output.write(closing.getBytes());
                        	output.flush();
                        }
                        else
                        {
                        	con.setDoInput(true);
                        	con.setUseCaches(false);
                            con.setRequestMethod("GET");
                            con.setRequestProperty("Cache-Control", "no-cache");                                                          
                        }
                        
                        // For a GET, this call sends the request and waits for the reply. Any
                        // status other than 200 leaves success false, so didError is reported.
                        int rc = con.getResponseCode();
                        if (rc == HttpURLConnection.HTTP_OK)
                        {
                                input = con.getInputStream();
                                m_requestDataLength  = 0;
                            // One spare byte beyond the chunk size, which readBytes never fills.
                            m_requestData  = new byte[READ_CHUNK_SIZE+1];        
                                boolean moreToRead = true;
                                
                                // Grow the buffer chunk by chunk until a short read marks the end of the stream
                                while(moreToRead)
                                {
                                        if(m_connectionCancelled)
                                        {
                                                m_requestData = null;
                                                m_requestDataLength = 0;
                                                break;
                                        }
                                        // Example for a 300-byte body: the first read puts 128
                                        // bytes into a 129-byte array and the buffer grows to 257.
                                        // The next read makes 256 and the buffer grows to 385. The
                                        // last read returns 44, giving 300 bytes in a 385-byte
                                        // array.
                                        int read = readBytes(input, m_requestData, m_requestDataLength, READ_CHUNK_SIZE);

                                        m_requestDataLength += read;
                                        // A count below the chunk size can only mean end of
                                        // stream. A body that is an exact multiple of 128 costs
                                        // one more growth step, then a read of 0 ends the loop.
                                        if(read != READ_CHUNK_SIZE)
                                        {
                                                moreToRead = false;
                                                success = true;
                                        }
                                        else
                                        {
                                        	byte[] newbuff = new byte[m_requestDataLength+READ_CHUNK_SIZE+1];
                                        	System.arraycopy(m_requestData, 0, newbuff, 0, m_requestDataLength);
                                        	m_requestData = null;
                                        	System.gc();
                                        	m_requestData = newbuff; 
                                        }
                                }

                                input.close();
                                input = null;
                        }
                        con.disconnect();
                        
    }
    catch(Exception e)
    {
    	// If input.close above throws after the body was read, success is already true, and
    	// didComplete is still called below.
    	try
    	{
    		if(con != null) 
    			con.disconnect();
    		if(input != null)
    			input.close(); 
    	}catch(Exception e2){}
    }
    
        // The callback runs on this connection thread, not on the thread that created the object.
        if(success)
        {
            m_interface.didComplete(m_classid,m_id,m_requestData,m_requestDataLength);
        }
        else
        {
            m_interface.didError(m_classid,m_id);
        }
    }
}
