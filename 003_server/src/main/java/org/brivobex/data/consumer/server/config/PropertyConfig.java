/*
 * Supplies the consumer account, password and key and the contract API and resolver settings, each
 * from a Spring placeholder. Every getter passes a fixed property name and a supplier of the
 * injected field to the inherited resolveProperty, so the field is read when the getter runs
 * rather than when the bean is constructed.
 */
package org.brivobex.data.consumer.server.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.brivobex.utils.config.AbstractPropertyWrap;
import org.brivobex.utils.log.Logger;

@Component
public class PropertyConfig extends AbstractPropertyWrap {
    /**
     * Names handed to resolveProperty alongside each value, one per setting.
     */
    private static final String propertyConsumerAccountName = "account";
    private static final String propertyConsumerPasswordName = "password";
    private static final String propertyConsumerPrivateKeyName = "privateKey";
    private static final String propertyContractApiName = "contractApi";
    private static final String propertyContractResolverName = "contractResolver";

    @Value("${consumer.account}")
    private String account;

    @Value("${consumer.password}")
    private String password;

    @Value("${consumer.key}")
    private String privateKey;

    @Value("${contract.api}")
    private String contractApi;

    @Value("${contract.resolver}")
    private String contractResolver;

    public PropertyConfig(Logger logger) { super(logger); }

    public String getConsumerAccount() { return resolveProperty(propertyConsumerAccountName, () -> account, true); }

    public String getConsumerPassword() { return resolveProperty(propertyConsumerPasswordName, () -> password, true); }

    public String getConsumerPrivateKey() { return resolveProperty(propertyConsumerPrivateKeyName, () -> privateKey, true); }

    public String getContractApi() { return resolveProperty(propertyContractApiName, () -> contractApi, true); }

    /**
     * Only this getter passes false as the third argument of resolveProperty; the other four pass
     * true.
     */
    public String getContractResolver() {
        return resolveProperty(propertyContractResolverName, () -> contractResolver, false);
    }
}
