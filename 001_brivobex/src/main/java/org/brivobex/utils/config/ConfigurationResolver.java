/*
 * Static-only holder for a configuration resolution entry point; the private constructor prevents
 * anyone from creating instances.
 */
package org.brivobex.utils.config;

import org.brivobex.utils.StringUtils;

/**
 * 配置解析器 <br>
 *
 */
public final class ConfigurationResolver {

	private ConfigurationResolver() {
	}

	public static <Config> Config resolveConfiguration(Class<Config> clazz, String resourcePath) {
		if ( !StringUtils.isNullOrEmpty(resourcePath) && StringUtils.isNullOrWhitespace(resourcePath) ) {
		}
		return null;
	}

}
