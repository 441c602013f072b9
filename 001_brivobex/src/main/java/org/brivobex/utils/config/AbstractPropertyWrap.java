package org.brivobex.utils.config;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.brivobex.utils.StringUtils;
import org.brivobex.utils.log.Logger;

/**
 *
 * 配置解析顺序: 缓存 -> 环境变量 -> properties -> 默认值 <br>
 *
 * 配置文件对应环境变量名为: propertiesFileName <br>
 * 默认名称: /usr/local/config/application.properties<br>
 *
 */
public abstract class AbstractPropertyWrap {

    // default properties file to load. argument -> env var -> default: /usr/local/config/application.properties
    private static final String defaultPropertiesFileName = "/usr/local/config/application.properties";
    // env property holding the properties file name
    private static final String propertiesFileEnvName = "propertiesFileName";
    // all properties resolved will be cached ..
    // including env properties, default properties.
    private static final PropertyCache propertySets = new PropertyCache();

    // logger
    private final Logger logger;
    // external properties
    private final PropertiesConfigurationWrap extProperties;

    /**
     * The properties file is read once, here. Later edits to the file are not seen by this
     * instance.
     */
    public AbstractPropertyWrap(Logger logger, final String propertiesFileName) {
        this.logger = logger;
        // external properties
        this.extProperties = PropertiesConfigurationWrap
                .load(this.resolvePropertiesFileName(propertiesFileName), logger);
    }

    public AbstractPropertyWrap(Logger logger) {
        this(logger, null);
    }

    public AbstractPropertyWrap() {
        this(Logger.defaultLogger());
    }

    /**
     * 解析配置文件名: 参数 -> 环境变量 propertiesFileName -> 默认名称 <br>
     */
    private String resolvePropertiesFileName(final String propertiesFileName) {
        // An empty argument counts as absent, just like null.
        if (StringUtils.isNotNullOrEmpty(propertiesFileName)) {
            return propertiesFileName;
        }
        // from env
        String env = this.resolveEnvProperty(propertiesFileEnvName);
        if (StringUtils.isNotNullOrEmpty(env)) {
            return env;
        }
        return defaultPropertiesFileName;
    }

    /**
     * 从环境变量解析配置参数 <br>
     */
    private String resolveEnvProperty(final String propertyName) {
        // System.getenv may throw a SecurityException. Any failure is treated as an unset
        // variable.
        try {
            return System.getenv(propertyName);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * 解析配置
     *
     * @param isRequired   非空
     */
    protected final String resolveProperty(final String propertyName, final Supplier<String> defaultValue, final boolean isRequired) {
        Objects.requireNonNull(propertyName, "property name is required .");
        return this.resolveValue(propertyName, defaultValue, isRequired);
    }

    /**
     * The cache is static and shared by every wrap. The first non-null value resolved for a name
     * is returned from then on, whatever default or file a later caller has.
     */
    private String resolveValue(final String propertyName, final Supplier<String> defaultValue, final boolean isRequired) {
        // 1. from cache
        String v = propertySets.get(propertyName);
        if (Objects.nonNull(v)) {
            return v;
        }
        // 2. from env
        v = this.resolveEnvProperty(propertyName);
        // Only a null environment value falls through to the file. An empty variable is returned
        // as "", satisfies isRequired and is cached.
        if (Objects.isNull(v)) {
            // 3. from file
            v = this.extProperties.getProperty(propertyName, defaultValue);
        }
        // 4. check required..
        if (isRequired) {
            // Reached only when the environment, the file and the default supplier all gave null.
            if (Objects.isNull(v)) {
                throw new PropertyIsRequiredException(propertyName);
            }
        }
        // 5. cache
        if (Objects.nonNull(v)) {
            // Null results are never cached, so the default supplier runs again on the next call.
            propertySets.put(propertyName, v);
        }
        return v;
    }

    static final private class PropertyCache {  // one cache instance shared by all wraps.

        // all props will be cached..
        private final Map<String, String> sets = new ConcurrentHashMap<>();

        void put(String propertyName, String propertyValue) {
            this.sets.put(propertyName, propertyValue);
        }

        String get(String propertyName) {
            return this.sets.get(propertyName);
        }

    }

}
