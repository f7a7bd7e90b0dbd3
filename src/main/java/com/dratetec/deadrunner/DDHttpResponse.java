/*
 * Callback pair through which DDHttpConnection reports a failed request or the received body.
 */
package com.dratetec.deadrunner;

public interface DDHttpResponse
{
        public void didError(int classId,int id);
        public void didComplete(int classId,int id,final byte[] data, int dataLength);
}
