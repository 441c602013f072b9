/*
 * Loads a properties file from the local file system once, at construction, and answers key
 * lookups against it. A lookup falls back to a caller-supplied default when the file is absent or
 * unreadable, or when the key has no non-empty value. All three getProperty overloads funnel into
 * the Supplier form, so a default is computed only on a miss. Instances come from load, which
 * AbstractPropertyWrap calls with its resolved file name.
 */
package org.brivobex.utils.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Supplier;

import org.brivobex.utils.StringUtils;
import org.brivobex.utils.log.Logger;

/**
 *
 * 配置文件加载
 *
 */
public final class PropertiesConfigurationWrap {
    private final Properties properties;
    private final Logger logger;

    private PropertiesConfigurationWrap(String propertiesFileName, Logger logger) {
        // The logger must be assigned before resolveProperties runs, because read failures are
        // logged through it.
        this.logger = logger;
        this.properties = this.resolveProperties(propertiesFileName);
    }

    /**
     * Returns null for an empty name, for a path that does not exist (silently, without logging)
     * or for a read error; a null table sends every lookup to the default.
     */
    private Properties resolveProperties(String propertiesFileName) {
        if (StringUtils.isNullOrEmpty(propertiesFileName)) {
            return null;
        }
        InputStream s = null;
        try {
            File f = new File(propertiesFileName);
            if (f.exists()) {
                s = new FileInputStream(f);
                Properties p = new Properties();
                p.load(s);
                return p;
            }
        } catch (Exception e) {
            this.logger.error("cannot read " + propertiesFileName + ": " + e);
        } finally {
            if (Objects.nonNull(s)) {
                try {
                    s.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    public String getProperty(final String propertyName) {
        return this.getProperty(propertyName, () -> null);
    }

    public String getProperty(final String propertyName, final String defaultValue) {
        return this.getProperty(propertyName, () -> defaultValue);
    }

    /**
     * An empty value counts as missing, so a file line such as port= yields the default rather
     * than an empty string.
     */
    public String getProperty(final String propertyName, final Supplier<String> defaultValue) {
        if (StringUtils.isNullOrEmpty(propertyName)) {
            return null;
        }
        if (Objects.nonNull(this.properties)) {
            final String v = this.properties.getProperty(propertyName);
            if (StringUtils.isNotNullOrEmpty(v)) {
                return v;
            }
        }
        return this.ensureDefaultValue(defaultValue);
    }

    private String ensureDefaultValue(final Supplier<String> defaultValue) {
        if (Objects.nonNull(defaultValue)) {
            return defaultValue.get();
        }
        return null;
    }

    static PropertiesConfigurationWrap load(final String propertiesFileName, final Logger logger) {
        return new PropertiesConfigurationWrap(propertiesFileName, logger);
    }
}
