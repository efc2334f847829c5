/*
 * Keeps advertisement list models in a map keyed by id and mirrors each one as a JSON file named
 * by its id in the advertisement folder of the data directory. The constructor loads that folder
 * once. After that, putAdvertisement and removeAdvertisement change the map and the file together,
 * and the getters read only the map.
 */
package com.obreria.player.cache;

import com.obreria.models.advertisement.AdvertisementListModel;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.file.JsonFileStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class AdvertisementCache {

    private HashMap<String, AdvertisementListModel> advertisements;

    public AdvertisementCache() {
        advertisements = new HashMap<>();
        load();
    }

    private void load() {
        String parent = getDirectory();
        File files = new File(parent);
        if (files.exists()) {
            if (files.isDirectory()) {
                for (String _file : files.list()) {
                    AdvertisementListModel model = JsonFileStore.readJson(parent + "/" + _file, AdvertisementListModel.class);
                    // A file is kept only if it parses and its name equals the id inside it, so a
                    // file named x that holds id y is deleted.
                    if (model != null && _file.equals(model.getId())) {
                        advertisements.put(model.getId(), model);
                    } else {
                        deleteRecursive(parent + "/" + _file);
                    }
                }
            } else {
                // Anything other than a folder at this path is deleted.
                deleteRecursive(parent);
            }
        }
    }

    private static String getDirectory() {
        return ((PlayerSettings)ServiceLocator.getService(2)).getDataDir() + "/advertisement";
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

    public final AdvertisementListModel removeAdvertisement(String id) {
        AdvertisementListModel model = advertisements.remove(id);
        String dir = getDirectory();
        String path = dir + "/" + id;
        // An id that resolves outside the folder, for example through .., or to the folder itself
        // skips the delete, but the map entry has already been removed.
        if (isWithin(dir, path))
            deleteRecursive(path);
        return model;
    }

    private static boolean isWithin(String parent, String path) {
        try {
            String base = new File(parent).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The added separator rejects the folder itself and sibling names such as
            // advertisement2.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A new list in HashMap order; changing it does not change the cache.
     */
    public final List<AdvertisementListModel> getAdvertisements() {
        List<AdvertisementListModel> models = new ArrayList<>();
        Set<String> keys = advertisements.keySet();
        for (String key : keys) {
            models.add(advertisements.get(key));
        }
        return models;
    }

    public final void putAdvertisement(AdvertisementListModel model) {
        // The map is updated even when the path check fails and nothing is written, so such a
        // model is gone after the next load.
        advertisements.put(model.getId(), model);
        String dir = getDirectory();
        String path = dir + "/" + model.getId();
        if (isWithin(dir, path))
            JsonFileStore.writeJson(path, model);
    }

    public final AdvertisementListModel getAdvertisement(String id) {
        return advertisements.containsKey(id) ? advertisements.get(id) : null;
    }

}
