/*
 * Turns a remote URL into a loaded resource: it downloads the file into a directory under the
 * classpath root, checks its digest, then reads its classes. resolveResourceContext fixes the
 * order. First, resolveResource(url, dir) builds the local file name and calls the subclass
 * download hook only when that file is absent. Next, the file is hashed with the configured
 * algorithm and compared with the expected digest. A match yields a SimpleResourceContext built
 * from the file; a mismatch deletes the file and throws ResourceDigestException, so the next call
 * downloads again.
 */
package org.brivobex.utils.dispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;

import org.brivobex.utils.DigestUtils;
import org.brivobex.utils.ObjectUtils;
import org.brivobex.utils.StringUtils;
import org.brivobex.utils.crypto.Algorithm;

/**
 * 远程资源统一资源标识符对象 .
 *
 * @see HttpResourceUriSolver
 */
public abstract class RemoteResourceUri extends ResourceUri {
    /**
     * Defaults used when a constructor gets a blank directory or a null algorithm.
     */
    private static final String defaultLocalResourceSaveRelativeDir ;
    private static final Algorithm defaultResourceDigestAlgorithm ;
    private final String localResourceSaveDir ;
    private final Algorithm resourceDigestAlgorithm ;

    static {
        defaultLocalResourceSaveRelativeDir = "resources/remote/" ;
        defaultResourceDigestAlgorithm = Algorithm.sha1 ;
    }

    public RemoteResourceUri(String resourceDigest
            , ResourceUrlContext urlContext
            , String localResourceSaveRelativeDir) {
        this(resourceDigest, urlContext ,localResourceSaveRelativeDir ,defaultResourceDigestAlgorithm) ;
    }

    public RemoteResourceUri(String resourceDigest
            , ResourceUrlContext urlContext
            , Algorithm resourceDigestAlgorithm) {
        this(resourceDigest ,urlContext ,defaultLocalResourceSaveRelativeDir ,resourceDigestAlgorithm) ;
    }

    public RemoteResourceUri(String resourceDigest
            , ResourceUrlContext urlContext) {
        this(resourceDigest, urlContext ,defaultLocalResourceSaveRelativeDir ,defaultResourceDigestAlgorithm) ;
    }

    public RemoteResourceUri(String resourceDigest
            , ResourceUrlContext urlContext
            , String localResourceSaveRelativeDir
            , Algorithm resourceDigestAlgorithm) {
        super(resourceDigest, urlContext);
        // Runs at construction, so creating an instance may create directories on disk or fail
        // with IllegalArgumentException.
        this.localResourceSaveDir = resolveLocalResourceSaveDir(localResourceSaveRelativeDir);
        this.resourceDigestAlgorithm = resolveResourceDigestAlgorithm(resourceDigestAlgorithm) ;
    }

    private String resolveLocalResourceSaveDir(String relativeDir) {
        if(StringUtils.isNullOrEmpty(relativeDir)
                || StringUtils.isNullOrWhitespace(relativeDir)) {
            relativeDir = defaultLocalResourceSaveRelativeDir ;
        }
        // The relative dir is appended to the classpath root path with no separator added, and
        // resolveFileName appends the file name the same way, so a custom dir needs a trailing
        // slash. With a root of /app/classes/, the default gives /app/classes/resources/remote/.
        String dir = URI.create(this.getClass().getResource("/").toString()).getPath() + relativeDir ;
        File f = new File(dir) ;
        if(f.exists()) {
            return dir ;
        }
        if(f.mkdirs()) {
            return dir ;
        }
        // Reached only when the directory is missing and mkdirs fails.
        throw new IllegalArgumentException("fail to resolve resource save path .") ;
    }

    private Algorithm resolveResourceDigestAlgorithm(Algorithm algorithm) {
        if(ObjectUtils.isNull(algorithm)) {
            return defaultResourceDigestAlgorithm ;
        }
        return algorithm ;
    }

    @Override
    public final ResourceContext resolveResourceContext() throws Exception {
        String f = resolveResource(getResourceUrl() , localResourceSaveDir) ;
        String d = resolveResourceDigest(f) ;
        // The file's digest must equal the expected digest string exactly, case included, as
        // DigestUtils produces it.
        if(d.equals(this.getResourceDigest())) {
            return resolveResource(f) ;
        }
        // A cached file that fails the check is deleted here too, so a stale copy does not keep
        // failing on later calls.
        new File(f).delete() ;
        throw new ResourceDigestException() ;
    }

    private ResourceContext resolveResource(String fileName) throws Exception {
        return SimpleResourceContext.resolveResource(getResourceDigest() ,fileName) ;
    }

    private String resolveResourceDigest(String fileName) throws Exception {
        File f = null ;
        InputStream istr = null ;
        try {
            f = new File(fileName) ;
            istr = new FileInputStream(f);
            return DigestUtils.digest(resourceDigestAlgorithm ,istr) ;
        } catch (Exception e) {
            throw e ;
        } finally {
            if(ObjectUtils.isNotNull(istr)) {
                istr.close();
            }
            if(ObjectUtils.isNotNull(f)) {
                f = null ;
            }
        }
    }

    /**
     * 获取资源保存路径 .
     * @param resourceUrl 资源下载路径 .
     * @param localResourceSaveDir 本地资源保存路径 .
     * @return 资源保存路径 .
     */
    protected String resolveResource(String resourceUrl
            , String localResourceSaveDir) throws Exception {
        String f = resolveFileName(resourceUrl ,localResourceSaveDir) ;
        // An existing file is reused without downloading; the caller still checks its digest.
        if(!ensureFileName(f)) {
            try {
                resolveResource(f ,resourceUrl ,localResourceSaveDir);
            } catch (Exception e) {
                // A partial file left by a failed download is removed, so the exists check does
                // not later treat it as complete.
                new File(f).delete() ;
                throw e ;
            }
        }
        return f ;
    }

    private boolean ensureFileName(String fileName) {
        try {
            File f = new File(fileName) ;
            return f.exists() ;
        } catch (Exception e) { }
        return false ;
    }

    private String resolveFileName(String resourceUrl
            , String localResourceSaveDir) {
        ResourceUrlContext urlContext = ResourceUrlContext.resolveContext(resourceUrl) ;
        return localResourceSaveDir
                + urlContext.getResourceName()
                + "." + urlContext.getResourceType() ;
    }

    /**
     * 下载资源并保存 .
     * @param localResourceName 本地资源名称 .
     * @param resourceUrl 资源下载路径 .
     * @param localResourceSaveDir 本地资源保存目录 .
     */
    protected abstract void resolveResource(String localResourceName ,String resourceUrl
            , String localResourceSaveDir) throws Exception ;
}
