/*
 * Logging interface whose default methods print each message to standard output behind a level
 * tag, so an implementation needs no overrides. The shared ConsoleLogger.logger instance and the
 * fresh anonymous object from defaultLogger both behave exactly like these defaults.
 */
package org.brivobex.utils.log;

public interface Logger {

    default void info(String  info) {
        System.out.println("[info]   --> " + info);
    }

    default void warn(String warn) {
        System.out.println("[warn]   --> " + warn);
    }

    default void debug(String debug) {
        System.out.println("[debug]   --> " + debug);
    }

    default void error(String error) {
        System.out.println("[error]   --> " + error);
    }

    /**
     * Unlike the string overloads, printStackTrace writes to standard error, so its output can
     * interleave out of order with the tagged lines.
     */
    default void error(Throwable throwable) {
        throwable.printStackTrace();
    }


    /**
     * The default methods above, printing to the console.
     */
    final class ConsoleLogger implements Logger {
        public static final Logger logger = new ConsoleLogger();
    }

    static Logger defaultLogger(){
        return new Logger(){ };
    }
}
