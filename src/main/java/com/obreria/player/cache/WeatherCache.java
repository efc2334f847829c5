/*
 * Caches current weather and forecasts per city in two maps and as JSON files in the weather
 * folder of the data directory: <cityId>.c for a current report and <id>.f for each forecast. The
 * constructor loads the folder once and deletes files that are stale or have other endings. Each
 * put replaces a city's old files and its map entry, and the getters read only the maps.
 */
package com.obreria.player.cache;

import com.obreria.models.weather.CurrentModel;
import com.obreria.models.weather.ForecastModel;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.file.DateUtils;
import com.obreria.player.file.JsonFileStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class WeatherCache {

    /**
     * Forecasts grouped by city id; getForecasts returns null for a city with none.
     */
    private HashMap<String, List<ForecastModel>> forecasts;
    private HashMap<String, CurrentModel> currents;

    public WeatherCache() {
        forecasts = new HashMap<>();
        currents = new HashMap<>();
        load();
    }

    private static String getWeatherDirectory() {
        return ((PlayerSettings)ServiceLocator.getService(2)).getDataDir() + "/weather";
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

    private void load() {
        File parent = new File(getWeatherDirectory());
        // A plain file at the folder path is deleted. If nothing exists there, delete does nothing
        // and load returns below.
        if(!parent.isDirectory())
            parent.delete();

        if (!parent.exists())
            return;

        for (File file : parent.listFiles()) {
            String filePath = file.getAbsolutePath();
            if (filePath.endsWith(".f")) {
                ForecastModel model = JsonFileStore.readJson(file.getAbsolutePath(), ForecastModel.class);
                // Forecasts dated before today, unreadable files and files with other endings are
                // deleted instead of loaded.
                if (model != null && !DateUtils.isBeforeToday(model.getDate())) {
                    // Forecasts are grouped by the city id stored inside each one, not by file
                    // name.
                    List<ForecastModel> list = forecasts.get(model.getCityId());
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(model);
                    forecasts.put(model.getCityId(), list);
                } else {
                    file.delete();
                }
            } else if (filePath.endsWith(".c")) {
                CurrentModel model = JsonFileStore.readJson(file.getAbsolutePath(), CurrentModel.class);
                // A current report last updated before today is treated like an unreadable file.
                if (model != null && !DateUtils.isBeforeToday(model.getLastUpdate())) {
                    currents.put(model.getCityId(), model);
                } else {
                    file.delete();
                }
            } else {
                file.delete();
            }
        }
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

    public final CurrentModel getCurrent(String cityId) {
        return currents.get(cityId);
    }

    public final void putCurrent(String cityId, CurrentModel current) {
        // A null report changes nothing.
        if (current != null) {
            CurrentModel lastCurrent = currents.get(cityId);
            String dir = getWeatherDirectory();
            if (lastCurrent != null) {
                // The old file is found through the city id inside the old model, while the map
                // uses the cityId argument.
                String lastPath = dir + '/' + lastCurrent.getCityId() + ".c";
                if (isWithin(dir, lastPath))
                    deleteRecursive(lastPath);
            }
            String path = dir + '/' + current.getCityId() + ".c";
            if (isWithin(dir, path))
                JsonFileStore.writeJson(path, current);
            currents.put(cityId, current);
        }
    }

    public final void putForecasts(String cityId, List<ForecastModel> newForecasts) {
        if (newForecasts != null) {
            List<ForecastModel> lastForecasts = forecasts.get(cityId);
            if(lastForecasts != null) {
                // Old files are deleted by forecast id before the new ones are written, so
                // forecasts missing from the new list lose their files.
                for (ForecastModel model : lastForecasts) {
                    String dir = getWeatherDirectory();
                    String path = dir + '/' + model.getId() + ".f";
                    if (isWithin(dir, path))
                        deleteRecursive(path);
                }
            }
            for (ForecastModel model : newForecasts) {
                String dir = getWeatherDirectory();
                String path = dir + '/' + model.getId() + ".f";
                if (isWithin(dir, path))
                    JsonFileStore.writeJson(path, model);
            }
            // The map keeps the list passed in, so later changes by the caller show through. An
            // empty list clears the city's files, and null is ignored.
            forecasts.put(cityId, newForecasts);
        }
    }

    public final List<ForecastModel> getForecasts(String cityId) {
        return forecasts.get(cityId);
    }

}
