package com.lordeTia.context.util.module;

/**
 * JVM-wide settings the Snowflake JDBC driver reads when it loads. A value already given is kept.
 */
public class SnowflakeInit {

    public void initJdbc() {
        if (System.getProperty("net.snowflake.jdbc.loggerImpl") == null) {
            System.setProperty("net.snowflake.jdbc.loggerImpl", "net.snowflake.client.log.SLF4JLogger");
        }
    }
}
