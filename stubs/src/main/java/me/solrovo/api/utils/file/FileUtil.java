// Stand-in for the library's FileUtil.
package me.solrovo.api.utils.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

public final class FileUtil {
    private FileUtil() {
    }

    /** The files with this extension in the folder (and below it when recursive), by name. */
    public static List<FoundFile> getFilesInFolder(File folder, String extension, boolean recursive) {
        List<FoundFile> found = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null) return found;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory() && recursive) found.addAll(getFilesInFolder(file, extension, true));
            else if (file.isFile() && file.getName().endsWith("." + extension)) found.add(new FoundFile(file, extension));
        }
        return found;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        return YamlConfiguration.loadConfiguration(file);
    }

    public static class FoundFile {
        private final File file;
        private final String fileName;

        FoundFile(File file, String extension) {
            this.file = file;
            this.fileName = file.getName().substring(0, file.getName().length() - extension.length() - 1);
        }

        public File getFile() { return file; }
        public String getFileName() { return fileName; }
    }
}
