/*
 * Lists and deletes cached resource files under the resource folder of the data directory, and
 * holds no state, so every call scans the disk again. Files are reported as keys made by stripping
 * the folder path. A resource may have a .hash file beside it, which listings hide and
 * deleteResource removes along with it.
 */
package com.obreria.player.cache;

import com.obreria.player.data.PlayerSettings;
import com.obreria.player.runtime.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class ResourceCache {

    /**
     * With the folder at D/resource, D/resource/img/a.png becomes "/img/a.png". Paths that do not
     * start with the folder string exactly as returned are dropped.
     */
    private static Set<String> filterByPrefix(Set<String> files) {
        Set<String> tempModels = new HashSet<>();
        String _prefix = getResourceDirectory();
        for (String _file : files) {
            if (_file.startsWith(_prefix)) {
                tempModels.add(_file.substring(_prefix.length()));
            }
        }
        return tempModels;
    }

    /**
     * Children are handled first, so a folder emptied by deleting its empty subfolders is removed
     * in the same pass. The top folder itself is also deleted when it ends up empty.
     */
    private void deleteEmptyDirs(File topDir) {
        if (topDir.exists() && topDir.isDirectory()) {
            for (File aFile : topDir.listFiles()) {
                if (aFile.isDirectory()) {
                    deleteEmptyDirs(aFile);
                }
            }
            File[] children = topDir.listFiles();
            if (children == null || children.length == 0)
                topDir.delete();
        }
    }

    private void collectFiles(Set<String> files, File topDir, boolean recursive) {
        if (!topDir.exists() || !topDir.isDirectory())
            return;

        for (File aFile : topDir.listFiles()) {
            if (aFile.isFile()) {
                if (!aFile.getName().endsWith(".hash"))
                    files.add(aFile.getAbsolutePath());
            } else if (aFile.isDirectory() && recursive) {
                collectFiles(files, aFile, recursive);
            }
        }
    }

    private static String getResourceDirectory() {
        return ((PlayerSettings)ServiceLocator.getService(2)).getDataDir() + "/resource";
    }

    private void deleteRecursive(String fileOrDirectory) {
        File f = new File(fileOrDirectory);
        if (f.exists()) {
            if (f.isDirectory()) {
                for (String child : f.list())
                    deleteRecursive(fileOrDirectory + "/" + child);
            }
            f.delete();
        }
    }

    public final Set<String> listAll() {
        Set<String> sets = new HashSet<>();
        String parent = getResourceDirectory();
        File files = new File(parent);
        collectFiles(sets, files, true);
        return filterByPrefix(sets);
    }

    public final Set<String> listResources(String dirName) {
        Set<String> sets = new HashSet<>();
        String root = getResourceDirectory();
        // dirName is joined without a separator, in the same form as the keys, for example "/img".
        File files = new File(root + dirName);
        collectFiles(sets, files, true);
        return filterByPrefix(sets);
    }

    public final void pruneEmptyDirs() {
        String root = getResourceDirectory();
        deleteEmptyDirs(new File(root));
    }

    public final void deleteResource(String keyPath) {
        String root = getResourceDirectory();
        String fullPath = root + keyPath;
        // Keys that resolve to the root itself or to a place outside it are ignored.
        if (!isWithin(root, fullPath))
            return;
        deleteRecursive(fullPath);
        // Also removes the resource's .hash file, which collectFiles hides from listings.
        deleteRecursive(fullPath + ".hash");
    }

    private static boolean isWithin(String parent, String path) {
        try {
            String base = new File(parent).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
