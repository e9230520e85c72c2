package com.lordeTia.database.c3p0;

/**
 * JVM-wide c3p0 settings, read when the first pool is created. A value already given is kept.
 */
public class C3P0PropertiesInitializer {

    private C3P0PropertiesInitializer() {}

    public static void init() {
        if (System.getProperty("com.mchange.v2.log.MLog") == null) {
            System.setProperty("com.mchange.v2.log.MLog", "slf4j");
        }
    }
}
