/*
 * Fetches a remote resource over HTTP and writes its body to a local file; RemoteResourceUri runs
 * this download step before it checks the digest. resolveResource gets the response from the
 * shared HttpClient configuration and streams it through resolveSaveResource into a newly created
 * file. The response is closed in a finally block, even when saving fails.
 */
package org.brivobex.utils.dispatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import org.brivobex.utils.http.HttpClient;
import org.brivobex.utils.http.HttpResponse;

/**
 * <p>
 *     处理HTTP协议的远程资源 .
 * </p>
 *
 * @see HttpResourceUriSolver
 */
public class HttpResourceUri extends RemoteResourceUri {
    private static final int readCacheBufferSize = 1024 ;

    public HttpResourceUri(String resourceDigest, ResourceUrlContext urlContext) {
        super(resourceDigest, urlContext);
    }

    @Override
    protected void resolveResource(String localResourceName , String resourceUrl , String localResourceSaveDir) throws Exception {
        HttpResponse response = null ;
        try {
            response = HttpClient.getConfig().get().getResponse(resourceUrl) ;
            InputStream stream = response.getInputStream() ;
            resolveSaveResource(localResourceName , stream);
        } finally {
            if(Objects.nonNull(response)) {
                response.close();
            }
        }
    }

    /**
     * Copies in chunks of readCacheBufferSize bytes until read returns -1. Each pass writes only
     * the count bytes actually read, since a read may fill less than the whole buffer.
     */
    private void resolveSaveResource(String fileName , InputStream inputStream) throws Exception {
        int size = readCacheBufferSize ;
        int off = 0
                , count = 0 ;
        byte[] buf = new byte[size] ;
        OutputStream outputStream = null ;
        try {
            outputStream = resolveFile(fileName) ;
            while (true) {
                count = inputStream.read(buf , 0 , size) ;
                if(-1 == count) {
                    break ;
                }
                outputStream.write(buf , 0 , count);
            }
            outputStream.flush();
        } finally {
            if(Objects.nonNull(outputStream)) {
                outputStream.close();
            }
        }
    }

    private OutputStream resolveFile(String fileName) throws Exception {
        File file = new File(fileName) ;
        // fileName is the full path built by RemoteResourceUri. Any existing file at that path is
        // deleted and recreated before the output stream is opened.
        if(file.exists()) {
            file.delete() ;
        }
        file.createNewFile() ;
        return new FileOutputStream(file) ;
    }
}
