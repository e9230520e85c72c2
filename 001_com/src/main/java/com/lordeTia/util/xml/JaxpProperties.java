package com.lordeTia.util.xml;

public class JaxpProperties {
    private JaxpProperties() {}

    /**
     * Increase JAXP default entity size limits in order to enable large envelopes.
     *
     * <p>Limits already set via system properties are kept.
     */
    public static void increaseDefaultLimits() {
        // These are JVM-wide system properties, so they apply to parsers created anywhere in the
        // process after this call. A limit set beforehand wins.
        if (System.getProperty("jdk.xml.totalEntitySizeLimit") == null) {
            System.setProperty("jdk.xml.totalEntitySizeLimit", "50000000");
        }

        if (System.getProperty("jdk.xml.maxGeneralEntitySizeLimit") == null) {
            System.setProperty("jdk.xml.maxGeneralEntitySizeLimit", "50000000");
        }

        // An empty value disallows access to external DTDs, schemas and stylesheets
        System.setProperty("jdk.xml.accessExternalDTD", "");
        System.setProperty("jdk.xml.accessExternalSchema", "");
        System.setProperty("jdk.xml.accessExternalStylesheet", "");
    }
}
