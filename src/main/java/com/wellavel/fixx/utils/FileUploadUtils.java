package com.wellavel.fixx.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Stores uploaded or imported file contents under a target name inside a folder. Failures are
 * rethrown as RuntimeException, since the callers have no handler for checked exceptions.
 */
public final class FileUploadUtils {

    private FileUploadUtils() {
    }

    /**
     * Copies src into dir (created with its parents when missing) as targetName, replacing a
     * file of that name.
     *
     * @param src the file to copy, such as a Struts upload's temporary file
     * @param targetName the plain file name to store it under (no folder part)
     * @param dir the destination folder
     */
    public static void upload(File src, String targetName, String dir) {
        if (src == null) {
            throw new IllegalArgumentException("No file to upload");
        }
        File target = target(targetName, dir);
        try {
            Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException("Could not store " + src + " as " + target + ": " + e.getMessage(), e);
        }
    }

    /**
     * Writes the bytes of content into dir (created with its parents when missing) as targetName,
     * replacing a file of that name.
     *
     * @param content the bytes, such as an imported attachment's Blob
     * @param targetName the plain file name to store it under (no folder part)
     * @param dir the destination folder
     */
    public static void uploadContent(Blob content, String targetName, String dir) {
        if (content == null) {
            throw new IllegalArgumentException("No content to store as " + targetName);
        }
        File target = target(targetName, dir);
        try {
            InputStream in = content.getBinaryStream();
            try {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not store content as " + target + ": " + e.getMessage(), e);
        } catch (SQLException e) {
            throw new RuntimeException("Could not read content for " + target + ": " + e.getMessage(), e);
        }
    }

    /**
     * Creates dir when needed and resolves targetName inside it, refusing a name that would
     * leave the folder (such as "../x" or "a/b").
     */
    private static File target(String targetName, String dir) {
        if (targetName == null || targetName.length() == 0 || dir == null) {
            throw new IllegalArgumentException("No target name or folder given");
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs() && !folder.isDirectory()) {
            throw new RuntimeException("Could not create folder " + folder.getAbsolutePath());
        }
        File target = new File(folder, targetName);
        try {
            if (!target.getCanonicalFile().getParentFile().equals(folder.getCanonicalFile())) {
                throw new IllegalArgumentException("Target name leaves the folder: " + targetName);
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not resolve " + target + ": " + e.getMessage(), e);
        }
        return target;
    }
}
