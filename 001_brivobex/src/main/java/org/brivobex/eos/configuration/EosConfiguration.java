/*
 * Registers two Spring beans: an EosApiImpl instance, and a DefaultEosClient that Spring builds by
 * passing that EosApi bean to its constructor.
 */
package org.brivobex.eos.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.brivobex.eos.rpc.DefaultEosClient;
import org.brivobex.eos.rpc.api.EosApi;
import org.brivobex.eos.rpc.api.EosApiImpl;

@Configuration
public class EosConfiguration {

    @Bean
    public EosApi eosApi() {
        return new EosApiImpl();
    }

    @Bean
    public DefaultEosClient eosRpcClient(EosApi eosApi) {
        return new DefaultEosClient(eosApi);
    }

}
