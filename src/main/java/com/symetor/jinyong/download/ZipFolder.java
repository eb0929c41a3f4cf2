/*
 * Creates a zip at zipPath containing each given path. A file becomes one entry under its own
 * name, and a folder is walked recursively, with entries named like folder/sub/file. Folders get
 * no entries of their own, so an empty folder adds nothing to the archive.
 */
package com.symetor.jinyong.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs files and folders of one folder into a zip, named as they lie in that folder. */
public class ZipFolder {

    public static void zipFolder(String[] paths, String zipPath) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String path : paths) {
                File file = new File(path);
                add(zip, file, file.getName());
            }
        }
    }

    private static void add(ZipOutputStream zip, File file, String name) throws IOException {
        // listFiles returns null for a regular file, and that null result is how files are told
        // apart from folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                add(zip, child, name + "/" + child.getName());
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            // Copies in 8 KB chunks, writing only the n bytes that each read returned.
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
                zip.write(buffer, 0, n);
        }
        zip.closeEntry();
    }
}
