package com.priberix.gacommon.base;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * File helpers for the resource directory: text files, zips and assets.
 */
public class SdUtil {

    /**
     * The whole text, lines joined with "\n"; null when the file is missing or unreadable.
     */
    public static String getFileFromSd(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream is = new FileInputStream(file)) {
            return readText(is);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Overwrites the file, creating its parent directories. The text is written beside it and
     * renamed over it, so that a reader on another thread never sees it half written.
     */
    public static synchronized void writeJsonToSD(String path, String text) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(path + ".tmp");
        try (OutputStream os = new FileOutputStream(temp)) {
            os.write(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        temp.renameTo(file);
    }

    public static void writeJsonToSD2(String path, String text) {
        writeJsonToSD(path, text);
    }

    /**
     * Deletes a file, or a directory with everything under it.
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Unzips into destDir. Throws when the zip cannot be read or an entry would land outside
     * destDir.
     */
    public static void unZipFiles(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        String destCanonical = dest.getCanonicalPath() + File.separator;
        new ZipFile(zipPath).close(); // ZipInputStream would read a file that is not a zip as empty
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    throw new IOException("zip entry outside the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        }
    }

    /**
     * The whole asset text; null when it is missing.
     */
    public static String getFromAssets(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            return readText(is);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFromAssets2(Context context, String fileName) {
        return getFromAssets(context, fileName);
    }

    private static String readText(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line;
        boolean first = true;
        while ((line = reader.readLine()) != null) {
            if (!first) {
                sb.append("\n");
            }
            sb.append(line);
            first = false;
        }
        return sb.toString();
    }
}
