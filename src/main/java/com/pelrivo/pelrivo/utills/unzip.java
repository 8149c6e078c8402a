package com.pelrivo.pelrivo.utills;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a downloaded album archive (its songs' .hmz files) into the music folder.
 */
public class unzip {

    /**
     * @param zipFile      the album's zip
     * @param targetFolder where its files go
     * @param fileName     the album id the archive is named after
     * @param deleteZip    whether the zip is removed once extracted
     */
    public static void unzip(File zipFile, File targetFolder, String fileName, boolean deleteZip) throws IOException {
        targetFolder.mkdirs();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                // Only the last name of each entry is used. Nested folders are flattened into
                // targetFolder, and entries with the same name overwrite each other, the later one
                // winning.
                File out = new File(targetFolder, new File(entry.getName()).getName());
                if (entry.isDirectory()) {
                    continue;
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int count;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((count = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                }
            }
        }
        // Reached only when extraction finished. An IOException leaves the zip in place.
        if (deleteZip) {
            zipFile.delete();
        }
    }
}
