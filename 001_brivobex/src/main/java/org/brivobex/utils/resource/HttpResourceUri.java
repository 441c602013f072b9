/*
 * Transfer step for RemoteResourceUri over HTTP: the parent picks the target file name, calls
 * resolveResource, then hashes the result. The body is fetched through the configured HttpClient
 * and copied chunk by chunk into a recreated file. The file stream and the response are both
 * closed in finally blocks, so a failed copy still releases them before the parent deletes the
 * partial file.
 */
package org.brivobex.utils.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import org.brivobex.utils.http.HttpClient;
import org.brivobex.utils.http.HttpResponse;

public class HttpResourceUri extends RemoteResourceUri{

    private static final int readCacheBufferSize = 1024;

    public HttpResourceUri(String resourceDigest, ResourceUrlContext urlContext) {
        super(resourceDigest, urlContext);
    }

    @Override
    protected void resolveResource(String localResourceName,String resourceUrl,String localResourceSaveDir) throws Exception {

        HttpResponse rep = null;
        try {
            rep = HttpClient.getConfig().get().getResponse(resourceUrl);
            InputStream stream = rep.getInputStream();
            resolveSaveResource(localResourceName,stream);
        }
        finally {
            if (Objects.nonNull(rep)){
                rep.close();
            }
        }

    }

    private void resolveSaveResource(String fileName,InputStream inputStream) throws Exception {
        // off stays 0 and size stays 1024, so each read refills the buffer from its start; only
        // the l bytes actually read are written, which keeps short reads intact.
        int size = HttpResourceUri.readCacheBufferSize;
        int off = 0;
        int l = 0;
        byte[] buf = new byte[HttpResourceUri.readCacheBufferSize];
        OutputStream os = null;
        try {

            os = resolveFile(fileName);

            while (true){

                l = inputStream.read(buf,off,size);

                if (-1 == l){
                    break;
                }

                os.write(buf,off,l);
            }

            os.flush();

        }
        finally {
            if (Objects.nonNull(os)){
                os.close();
            }
        }
    }

    private OutputStream resolveFile(String fileName) throws Exception {
        File f = new File(fileName);
        // Any earlier copy is removed first so the new download starts from an empty file.
        if (f.exists()){
            f.delete();
        }
        f.createNewFile();
        return new FileOutputStream(f);
    }
}
