package org.brivobex.data.consumer.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.brivobex.utils.log.Logger;

/**
 * Starts the data-query server: the beans under this package and the Logger they inject.
 */
@SpringBootApplication
public class DataConsumerServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(DataConsumerServerApplication.class, args);
    }

    @Bean
    public Logger logger() {
        // The same console logger instance is the Logger bean injected into every component.
        return Logger.ConsoleLogger.logger;
    }
}
