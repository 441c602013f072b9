/*
 * Lazily builds one registry of encryptors and decryptors and hands them out by Algorithm. The
 * first call to encryptor or decryptor runs init once under syncLock. init gathers classes from
 * the jar holding CryptoFactory, falling back to a package scan, instantiates every concrete
 * Encryptor and Decryptor it finds, and maps each by the name its algorithm() returns. Later
 * lookups read those maps by Algorithm.getAlgorithm(), so an implementation is found only when
 * both names match exactly, for example "SHA-256".
 */
package org.brivobex.utils.crypto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.brivobex.utils.ClassUtils;
import org.brivobex.utils.ObjectUtils;
import org.brivobex.utils.clazz.ClassFinder;
import org.brivobex.utils.clazz.ClassInstantiation;
import org.brivobex.utils.clazz.JarClassLoader;

/**
 *
 * 加密工厂.<br>
 * 优先从所在jar加载实现,没有时从包路径加载. <br>
 *
 */
public final class CryptoFactory {

    private CryptoFactory() {
    }

    private static final Object syncLock = new Object();
    private static CryptoFactory factory = new CryptoFactory();
    /**
     * Volatile, so a thread that sees true also sees the contexts init assigned. It is set only
     * after init returns, so a failing init leaves it false and the next call retries the scan.
     */
    private static volatile boolean initialized = false;
    private EncryptContext encryptContext;
    private DecryptContext decryptContext;

    private void init() throws Exception {
        Class[] cs = this.resolveResourceClass(CryptoFactory.class);
        // Encryptors load first; if that step throws, decryptContext stays unset and the exception
        // reaches the caller of encryptor or decryptor.
        this.encryptContext = (new EncryptContext()).loadEncryptors(cs);
        this.decryptContext = (new DecryptContext()).loadDecryptors(cs);
    }

    /**
     * 得到 相应的接口类相应实现 <br>
     */
    private Class[] resolveResourceClass(Class<?> packageBaseClass) {
        Class[] arr = this.resolveLocalJarResourceClasses(packageBaseClass);
        // A jar result is used only when it is non-empty, and otherwise the package scan is tried.
        // The package scan's result is accepted even if empty, and an empty array leaves both maps
        // empty, so every later lookup throws a NotSupport exception.
        if (ObjectUtils.isNotNull(arr) && 0 < arr.length) {
            return arr;
        }
        arr = this.resolvePackageResourceClasses(packageBaseClass);
        if (ObjectUtils.isNotNull(arr)) {
            return arr;
        }
        return new Class[0];
    }

    private Class[] resolveLocalJarResourceClasses(Class<?> packageBaseClass) {
        try {
            return JarClassLoader.getLoader(packageBaseClass).findClasses();
        } catch (Exception e) {
            // Scan failures are printed and turned into null, so resolveResourceClass can move on
            // to the next source.
            e.printStackTrace();
        }
        return null;
    }

    private Class[] resolvePackageResourceClasses(Class<?> packageBaseClass) {
        try {
            return (new ClassFinder(packageBaseClass)).find();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Encryptor getEncryptor(Algorithm algorithm) throws EncryptorNotSupportException {
        Encryptor encryptor = this.encryptContext.getEncryptor(algorithm);
        if (ObjectUtils.isNull(encryptor)) {
            throw new EncryptorNotSupportException();
        } else {
            return encryptor;
        }
    }

    private Decryptor getDecryptor(Algorithm algorithm) throws DecryptorNotSupportException {
        Decryptor decryptor = this.decryptContext.getDecryptor(algorithm);
        if (ObjectUtils.isNull(decryptor)) {
            throw new DecryptorNotSupportException();
        } else {
            return decryptor;
        }
    }

    private static CryptoFactory getFactory() throws Exception {
        if (!initialized) {
            synchronized (syncLock) {
                if (!initialized) {
                    factory.init();
                    initialized = true;
                }
            }
        }

        return factory;
    }

    public static Encryptor encryptor(Algorithm algorithm) throws Exception {
        return getFactory().getEncryptor(algorithm);
    }

    public static Decryptor decryptor(Algorithm algorithm) throws Exception {
        return getFactory().getDecryptor(algorithm);
    }

    private class EncryptContext {
        private Map<String, Encryptor> encrypts;

        public EncryptContext loadEncryptors(Class[] classes) throws Exception {
            List<Encryptor> col = new ArrayList<>();

            for (Class c : classes) {
                // Interfaces and abstract bases such as DigestEncryptor count as abstract here and
                // are skipped, since they cannot be instantiated.
                if (ClassUtils.isAssignableFrom(c, Encryptor.class) && !Modifier.isAbstract(c.getModifiers())) {
                    Encryptor e = (Encryptor) ClassInstantiation.getInstantiation(c).newInstance();
                    col.add(e);
                }
            }

            // Collectors.toMap rejects duplicate keys with IllegalStateException, so two concrete
            // encryptors that report the same algorithm name make init fail.
            this.encrypts = col.stream().collect(Collectors.toMap(Crypto::algorithm, (e) -> {
                return e;
            }));
            return this;
        }

        public Encryptor getEncryptor(Algorithm algorithm) {
            String key = algorithm.getAlgorithm();
            // A name with no registered implementation gives null, which getEncryptor turns into
            // EncryptorNotSupportException.
            return this.encrypts.containsKey(key) ? this.encrypts.get(key) : null;
        }
    }

    private class DecryptContext {
        private Map<String, Decryptor> decryptors;

        public DecryptContext loadDecryptors(Class[] classes) throws IllegalAccessException, InstantiationException, InvocationTargetException {
            List<Decryptor> col = new ArrayList<>();

            for (Class c : classes) {
                if (ClassUtils.isAssignableFrom(c, Decryptor.class) && !Modifier.isAbstract(c.getModifiers())) {
                    Decryptor d = (Decryptor) ClassInstantiation.getInstantiation(c).newInstance();
                    col.add(d);
                }
            }

            this.decryptors = col.stream().collect(Collectors.toMap(Crypto::algorithm, (e) -> {
                return e;
            }));
            return this;
        }

        public Decryptor getDecryptor(Algorithm algorithm) {
            String key = algorithm.getAlgorithm();
            return this.decryptors.containsKey(key) ? this.decryptors.get(key) : null;
        }
    }
}
