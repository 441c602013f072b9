/*
 * Base class for downloaded resources: each instance fixes a save directory under the classpath
 * root and a digest algorithm. resolveResourceContext gets a local copy, hashes it, and loads its
 * classes only when the hash equals the expected digest. Subclasses supply only the transfer
 * through the abstract resolveResource(localName, url, dir). The two-argument overload picks the
 * file name, reuses an existing file without transferring, and deletes partial files when the
 * transfer fails. A mismatched hash deletes the file and throws ResourceDigestException.
 */
package org.brivobex.utils.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;

import org.brivobex.utils.DigestUtils;
import org.brivobex.utils.ObjectUtils;
import org.brivobex.utils.StringUtils;
import org.brivobex.utils.crypto.Algorithm;

public abstract class RemoteResourceUri extends ResourceUri {

    private static final String defaultLocalResourceSaveRelativeDir;
    private static final Algorithm defaultResourceDigestAlgorithm;

    private final String localResourceSaveDir;
    private final Algorithm resourceDigestAlgorithm;

    static {
        defaultLocalResourceSaveRelativeDir = "resources/remote/";
        defaultResourceDigestAlgorithm = Algorithm.sha1;
    }

    /**
     * The three shorter constructors all delegate to the four-argument one, filling in
     * "resources/remote/" and sha1 for whatever they omit.
     */
    public RemoteResourceUri(String resourceDigest, ResourceUrlContext urlContext,String localResourceSaveRelativeDir) {
        this(resourceDigest, urlContext,localResourceSaveRelativeDir,RemoteResourceUri.defaultResourceDigestAlgorithm);
    }

    public RemoteResourceUri(String resourceDigest, ResourceUrlContext urlContext,Algorithm resourceDigestAlgorithm) {
        this(resourceDigest, urlContext,RemoteResourceUri.defaultLocalResourceSaveRelativeDir,resourceDigestAlgorithm);
    }

    public RemoteResourceUri(String resourceDigest, ResourceUrlContext urlContext) {
        this(resourceDigest,urlContext,RemoteResourceUri.defaultLocalResourceSaveRelativeDir,RemoteResourceUri.defaultResourceDigestAlgorithm);
    }

    public RemoteResourceUri(String resourceDigest, ResourceUrlContext urlContext,String localResourceSaveRelativeDir,Algorithm resourceDigestAlgorithm) {
        super(resourceDigest, urlContext);
        this.localResourceSaveDir = resolveLocalResourceSaveDir(localResourceSaveRelativeDir);
        this.resourceDigestAlgorithm = resolveResourceDigestAlgorithm(resourceDigestAlgorithm);
    }

    /**
     * The directory is created eagerly, so constructing an instance fails with
     * IllegalArgumentException when it can neither be found nor made. resolveFileName appends the
     * file name directly, so a custom relative dir needs a trailing slash.
     */
    private String resolveLocalResourceSaveDir(String relativeDir){

        if (StringUtils.isNullOrEmpty(relativeDir) || StringUtils.isNullOrWhitespace(relativeDir)){
            relativeDir = RemoteResourceUri.defaultLocalResourceSaveRelativeDir;
        }

        // getResource("/") gives the classpath root as a URL; URI.getPath turns it into a decoded
        // file path, e.g. "/app/classes/" + "resources/remote/".
        String dir = URI.create(getClass().getResource("/").toString()).getPath() + relativeDir;
        File f = new File(dir);
        if (f.exists()){
            return dir;
        }

        if (f.mkdirs()){
            return dir;
        }

        throw new IllegalArgumentException("fail to resolve resource save path .");
    }

    private Algorithm resolveResourceDigestAlgorithm(Algorithm algorithm){

        if (ObjectUtils.isNull(algorithm)){
            return RemoteResourceUri.defaultResourceDigestAlgorithm;
        }

        return algorithm;
    }

    @Override
    public final ResourceContext resolveResourceContext() throws Exception {

        // Returns the local file path, either freshly downloaded or already present from an
        // earlier call.
        String f = resolveResource(getResourceUrl(),localResourceSaveDir);
        String d = resolveResourceDigest(f);

        // Plain string equality, so the expected digest must be in exactly the string form that
        // DigestUtils.digest returns for this algorithm.
        if (d.equals(getResourceDigest())){
            return resolveResource(f);
        }

        // Deleting the rejected file matters because an existing file is otherwise reused as-is,
        // which would make every retry fail on the same bad copy.
        new File(f).delete();
        throw new ResourceDigestException();
    }

    private ResourceContext resolveResource(String fileName) throws Exception {
        return SimpleResourceContext.resolveResource(getResourceDigest(),fileName);
    }

    /**
     * Hashes the whole file with the configured algorithm; the input stream is closed in finally
     * whether hashing succeeds or throws, and the caught exception is rethrown unchanged.
     */
    private String resolveResourceDigest(String fileName) throws Exception {

        File f = null;
        InputStream istr = null;

        try {
            f = new File(fileName);
            istr = new FileInputStream(f);
            return DigestUtils.digest(resourceDigestAlgorithm,istr);
        }
        catch (Exception e){
            throw e;
        }
        finally {
            if (ObjectUtils.isNotNull(istr)){
                istr.close();
            }

            if (ObjectUtils.isNotNull(f)){
                f = null;
            }
        }
    }

    /**
     * The cache file is named only from the URL's last segment. Two URLs ending in the same
     * "name.type" therefore share one file, and the later one is checked against the earlier
     * download.
     */
    protected String resolveResource(String resourceUrl,String localResourceSaveDir) throws Exception {

        String f = resolveFileName(resourceUrl,localResourceSaveDir);

        if (ensureFileName(f)){
            return f;
        }

        try {
            resolveResource(f,resourceUrl,localResourceSaveDir);
        }
        catch (Exception e){
            // A partial file is removed so that later calls do not mistake it for a complete
            // cached copy.
            new File(f).delete();
            throw e;
        }

        return f;
    }

    /**
     * Any exception while checking, such as a SecurityException, counts as "not present" and leads
     * to a download.
     */
    private boolean ensureFileName(String fileName){
        try {
            File f = new File(fileName);
            return f.exists();
        }
        catch (Exception e){
            return false;
        }
    }

    private String resolveFileName(String resourceUrl,String localResourceSaveDir){
        ResourceUrlContext c = ResourceUrlContext.resolveContext(resourceUrl);
        return localResourceSaveDir + c.getResourceName() + "." + c.getResourceType();
    }

    /**
     * Implementations must write the complete resource to localResourceName; throwing makes the
     * caller delete that file and rethrow.
     */
    protected abstract void resolveResource(String localResourceName,String resourceUrl,String localResourceSaveDir) throws Exception;
}
