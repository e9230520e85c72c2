/*
 * Finds the H2 version a Maven build names, and unpacks a zip archive into a folder.
 * extractH2Version walks from the given folder up to the file system root, reading each pom.xml on
 * the way, and returns the first version it matches. unzip writes every entry below the target
 * folder. The two methods share no state.
 */
package com.lordeTia.context.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helpers for the 'develop' profile, which runs with the H2 jar unpacked into the class folders.
 */
public class DevH2Utils {

    /**
     * Matches an h2 artifactId followed, after optional whitespace only, by a version element;
     * group 1 is the text inside the version tags, so a version given anywhere else is not found.
     */
    private static final Pattern H2_VERSION = Pattern.compile("<artifactId>h2</artifactId>\\s*<version>([^<]+)</version>");

    private DevH2Utils() {}

    /**
     * Returns the H2 version named by the nearest pom.xml in the project folder or above it.
     */
    public static String extractH2Version(String projectFolder) throws IOException {
        for (File dir = new File(projectFolder).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File pom = new File(dir, "pom.xml");
            if (pom.isFile()) {
                Matcher matcher = H2_VERSION.matcher(Files.readString(pom.toPath()));
                // A pom.xml without a match does not end the search; the walk goes on to the
                // parent folder.
                if (matcher.find()) {
                    return matcher.group(1);
                }
            }
        }
        throw new IOException("No build file naming the H2 version found in or above " + projectFolder);
    }

    public static void unzip(String zipFile, String targetDir) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path target = Path.of(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    // A file entry can come before its folder entry, so parent folders are made
                    // here too; an existing file is overwritten.
                    Files.createDirectories(target.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
