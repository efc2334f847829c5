/*
 * Holds scheduled program lists (send models), the programs they reference and one default list,
 * each stored as JSON under the data directory: lists in list/<id>, the default list in
 * list/default and programs in programs/<id>. The constructor and reset both load from disk and
 * then call purgeExpired, which drops ended lists and any program that no remaining list or the
 * default list refers to. saveSend splits an incoming list into program files and a list file that
 * holds only program ids. getActiveSends then picks lists for a time window by type.
 */
package com.obreria.player.cache;

import android.text.TextUtils;

import com.obreria.models.db.ProgramModel;
import com.obreria.models.db.ProgramSendModel;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.file.DateUtils;
import com.obreria.player.file.JsonFileStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class ProgramCache {

    /**
     * Scheduled lists by id. Load keeps any list that parses, so this can hold lists whose dates
     * do not cover today.
     */
    private HashMap<String, ProgramSendModel> sendModels;
    /**
     * saveSend adds only the programs of lists active today, and purgeExpired removes programs
     * that are no longer referenced.
     */
    private HashMap<String, ProgramModel> programs;
    /**
     * Kept apart from sendModels; null until setDefault runs or list/default loads.
     */
    private ProgramSendModel currentSend;

    public ProgramCache() {
        sendModels = new HashMap<>();
        programs = new HashMap<>();
        currentSend = null;
        load();
        Date now = new Date();
        this.purgeExpired(now);
    }

    /**
     * Removes the list from memory and, if its path stays inside the list folder, from disk;
     * returns the removed model or null. The programs it referenced stay until the next
     * purgeExpired.
     */
    private ProgramSendModel removeSendModel(String id) {
        ProgramSendModel send = this.sendModels.remove(id);
        String listDir = getListDirectory();
        String path = listDir + '/' + id;
        if (isWithin(listDir, path))
            deleteRecursive(path);
        return send;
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
        String sendFile = getDefaultListPath();
        if (new File(sendFile).exists()) {
            // A default file that exists but fails to parse is deleted, which leaves currentSend
            // null.
            currentSend = JsonFileStore.readJson(sendFile, ProgramSendModel.class);
            if (currentSend == null) {
                deleteRecursive(sendFile);
            }
        }
        String parent = getListDirectory();
        File files = new File(parent);
        if (files.exists()) {
            if (files.isDirectory()) {
                for (String _file : files.list()) {
                    String fullPath = parent + "/" + _file;
                    // The default list shares this folder but was loaded above. Its id is a random
                    // UUID rather than "default", so the name check below would delete it.
                    if(fullPath.equals(getDefaultListPath()))
                        continue;
                    ProgramSendModel model = loadSendModel(fullPath);
                    if (model != null && _file.equals(model.getId())) {
                        sendModels.put(model.getId(), model);
                    } else {
                        deleteRecursive(fullPath);
                    }
                }
            } else {
                deleteRecursive(parent);
            }
        }
        parent = getProgramsDirectory();
        files = new File(parent);
        if (files.exists()) {
            if (files.isDirectory()) {
                for (String _file : files.list()) {
                    String fullPath = parent + "/" + _file;
                    // Programs load whether or not a list refers to them; the purgeExpired call
                    // that follows load removes the unreferenced ones.
                    ProgramModel model = JsonFileStore.readJson(fullPath, ProgramModel.class);
                    if (model != null && _file.equals(model.getId())) {
                        programs.put(model.getId(), model);
                    } else {
                        deleteRecursive(fullPath);
                    }
                }
            } else {
                deleteRecursive(parent);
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

    private static ProgramSendModel loadSendModel(String filePath) {
        ProgramSendModel proSend;
        try {
            proSend = JsonFileStore.readJson(filePath, ProgramSendModel.class);
            // Only timed lists (both BTime and ETime set) whose BDate is today or earlier, whose
            // EDate is today or later and whose filter matches today get begin and end times on
            // today's date. Other lists keep the times stored in the file.
            if (proSend != null && proSend.getId().equals(new File(filePath).getName())) {
                // 当天有效的定时节目单，设置当天的起止时间
                if (!TextUtils.isEmpty(proSend.getBTime()) && !TextUtils.isEmpty(proSend.getETime())
                        && (DateUtils.isBeforeToday(proSend.getBDate()) || DateUtils.isToday(proSend.getBDate()))
                        && (DateUtils.isAfterToday(proSend.getEDate()) || DateUtils.isToday(proSend.getEDate()))
                        && matchesFilter(proSend.getFilter())) {
                    proSend.setBeginTime(DateUtils.setTimeOfDay(new Date(), proSend.getBTime()));
                    proSend.setEndTime(DateUtils.setTimeOfDay(new Date(), proSend.getETime()));
                }
            } else {
                proSend = null;
            }
        } catch (Exception e) {
            // Any exception, including one from a null id, is treated like an unreadable file.
            proSend = null;
        }
        return proSend;
    }

    private static String getListDirectory() {
        return ((PlayerSettings)ServiceLocator.getService(2)).getDataDir() + "/list";
    }

    private static String getProgramsDirectory() {
        return ((PlayerSettings)ServiceLocator.getService(2)).getDataDir() + "/programs";
    }

    /**
     * Filter form is "months|days|weekdays". A non-empty month or day field passes when one of its
     * comma-separated values equals today's, a non-empty weekday field passes when it contains
     * today's value as text, and an empty field matches anything. A filter without exactly three
     * fields always matches. Example "3,4||0,6": March or April, on Saturday or Sunday.
     */
    private static boolean matchesFilter(String filter) {
        if (!TextUtils.isEmpty(filter)) {
            String[] ft = filter.split("\\|");
            if (ft.length == 3) {
                Calendar calendar = Calendar.getInstance();
                boolean matches = true;
                // 检查月份
                if (!TextUtils.isEmpty(ft[0])) {
                    // Calendar.MONTH counts from 0, so April gives 3 and is compared as "4".
                    String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                    if (!containsValue(ft[0], month)) {
                        matches = false;
                    }
                }

                // 检查日期
                if (matches && !TextUtils.isEmpty(ft[1])) {
                    String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                    if (!containsValue(ft[1], day)) {
                        matches = false;
                    }
                }

                // 检查星期
                if (matches && !TextUtils.isEmpty(ft[2])) {
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 to 6
                    // with Sunday as 0.
                    String dayOfWeek = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK) - 1);
                    if (!ft[2].contains(dayOfWeek)) {
                        matches = false;
                    }
                }
                return matches;
            }
        }
        return true;
    }

    private static boolean containsValue(String field, String value) {
        // Parts are trimmed and compared as exact text, so "3, 4" matches "4" but "04" does not.
        for (String part : field.split(",")) {
            if (part.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String getDefaultListPath() {
        return ((PlayerSettings)ServiceLocator.getService(2)).getDataDir() + "/list/default";
    }

    public final ProgramModel getProgram(String id) {
        return (programs.containsKey(id)) ? programs.get(id) : null;
    }

    public final ProgramSendModel setDefault(ProgramSendModel defaultList) {
        // 节目单未变更
        if (currentSend != null && currentSend.equals(defaultList)) {
            // Null tells the caller that nothing changed; whether the lists match depends on
            // ProgramSendModel.equals.
            return null;
        }

        ProgramSendModel prevModel = currentSend;
        // The id, priority and times below are set on the object returned by clone(), not on the
        // argument.
        currentSend = defaultList.clone();

        UUID uid = UUID.randomUUID();
        currentSend.setId(uid.toString());
        currentSend.setPriority(-1);

        // 时间为1970~2100年
        Calendar calendar = Calendar.getInstance();
        // set(year, month, day) changes only the date fields, so the time fields keep their values
        // from setTimeInMillis(0) instead of the current clock. The end is 130 years after the
        // begin.
        calendar.setTimeInMillis(0);
        calendar.set(1970, 1, 1);
        currentSend.setBeginTime(calendar.getTime());
        calendar.add(Calendar.YEAR, 130);
        currentSend.setEndTime(calendar.getTime());

        JsonFileStore.writeJson(getDefaultListPath(), currentSend);

        // The replaced default list, or null on the first call.
        return prevModel;
    }

    /**
     * 获取已安排的节目单
     * @param startTime 开始时间
     * @param stopTime  结束时间
     * @return 节目单
     */
    public final List<ProgramSendModel> getActiveSends(Date startTime, Date stopTime, boolean _normal, boolean _text, boolean _reserved, boolean _led, boolean _default) {
        List<ProgramSendModel> activeSends = new ArrayList<>();
        Set<String> keys = sendModels.keySet();
        for (String key : keys) {
            boolean include = false;
            ProgramSendModel model = sendModels.get(key);
            String type = model.getType();
            // Normal, text and LED lists need their flag and must also pass
            // DateUtils.isWithinPeriod for the requested window.
            if ("normal".equals(type)) {
                if (_normal && DateUtils.isWithinPeriod(model.getBeginTime(), model.getEndTime(), startTime, stopTime)) {
                    include = true;
                }
            } else if ("text".equals(type)) {
                if (_text && DateUtils.isWithinPeriod(model.getBeginTime(), model.getEndTime(), startTime, stopTime)) {
                    include = true;
                }
            } else if ("led".equals(type)) {
                if (_led && DateUtils.isWithinPeriod(model.getBeginTime(), model.getEndTime(), startTime, stopTime)) {
                    include = true;
                }
            }else if ("reserved".equals(type)) {
                if (_reserved) {
                    include = true;
                }
            }
            if (include) activeSends.add(model);
        }
        // The default list is appended last, after the scheduled lists, which come in HashMap
        // order.
        if (_default && currentSend != null) {
            activeSends.add(currentSend);
        }

        return activeSends;
    }

    /**
     * Rebuilds all state from disk just as the constructor does, so lists saved while inactive
     * today are read back in.
     */
    public final void reset() {
        currentSend = null;
        sendModels.clear();
        programs.clear();
        load();
        Date now = new Date();
        purgeExpired(now);
    }

    public final void purgeExpired(Date now) {
        // 清除节目单
        List<String> expired = new ArrayList<>();
        Set<String> keys = sendModels.keySet();
        for (String key : keys) {
            ProgramSendModel model = sendModels.get(key);
            if(!"reserved".equals(model.getType())) {
                if (!TextUtils.isEmpty(model.getBTime()) && !TextUtils.isEmpty(model.getETime())) {
                    // A timed list expires only after its last date at its end time. For example,
                    // EDate today with an ETime earlier than now expires it, while EDate tomorrow
                    // keeps it. Reserved lists never expire here.
                    Date et = DateUtils.combineDateTime(model.getEDate(), model.getETime());
                    if (et.before(now)) {
                        expired.add(key);
                    }
                } else if (model.getEndTime().before(now)) {
                    expired.add(key);
                }
            }
        }
        // Keys are gathered first and removed in a second loop because removing from a HashMap
        // while iterating its keySet throws ConcurrentModificationException.
        for (String key : expired) {
            removeSendModel(key);
        }
        // 清除节目
        Set<String> ids = new HashSet<>();
        keys = sendModels.keySet();
        for (String key : keys) {
            ProgramSendModel model = sendModels.get(key);
            ids.addAll(model.getProgramIds());
        }
        if (currentSend != null) {
            ids.addAll(currentSend.getProgramIds());
        }
        expired.clear();
        keys = programs.keySet();
        for (String key : keys) {
            if (!ids.contains(key))
                expired.add(key);
        }
        for (String key : expired) {
            // The map entry goes even if the path check fails and the file stays, in which case
            // load reads it back until the next purge.
            programs.remove(key);
            String programsDir = getProgramsDirectory();
            String path = programsDir + "/" + key;
            if (isWithin(programsDir, path))
                deleteRecursive(path);
        }
    }

    public final List<ProgramModel> getPrograms() {
        List<ProgramModel> models = new ArrayList<>();
        Set<String> keys = programs.keySet();
        for (String key : keys) {
            models.add(programs.get(key));
        }
        return models;
    }

    /**
     * Matches by id, only against lists in memory, so a list saved while inactive today is not
     * found.
     */
    public final boolean containsSend(ProgramSendModel model) {
        return sendModels.containsKey(model.getId());
    }

    public final void saveSend(ProgramSendModel model) {
        boolean active = true;
        // check period
        Date now = new Date();
        // Untimed lists are always active. A timed list is active only if its BDate is today or
        // earlier, its EDate is today or later and its filter matches today; its begin and end
        // then become today at BTime and ETime. For example, a BDate of tomorrow makes it
        // inactive.
        if (TextUtils.isEmpty(model.getBTime()) || TextUtils.isEmpty(model.getETime())) {
            active = true;
        } else if ((!DateUtils.isBeforeToday(model.getBDate())) && (!DateUtils.isToday(model.getBDate()))) {
            active = false;
        } else if ((!DateUtils.isAfterToday(model.getEDate())) && (!DateUtils.isToday(model.getEDate()))) {
            active = false;
        } else if (!matchesFilter(model.getFilter())) {
            active = false;
        } else {
            model.setBeginTime(DateUtils.setTimeOfDay(now, model.getBTime()));
            model.setEndTime(DateUtils.setTimeOfDay(now, model.getETime()));
        }

        // Program files are written whether or not the list is active, but only an active list
        // adds its programs to memory.
        ArrayList<String> proIds = new ArrayList<>();
        if (model.getPrograms() != null && model.getPrograms().size() > 0) {
            String parent = getProgramsDirectory();
            for (ProgramModel program : model.getPrograms()) {
                proIds.add(program.getId());
                if (active)
                    programs.put(program.getId(), program);
                String programPath = parent + "/" + program.getId();
                if (isWithin(parent, programPath))
                    JsonFileStore.writeJson(programPath, program);
            }
        }
        // This changes the caller's model: its programs are replaced by their ids, so the list
        // file stores only ids and each program lives in its own file.
        model.setProgramIds(proIds);
        model.setPrograms(null);

        // An inactive list is still written to disk, so a later load or reset can pick it up.
        if (active)
            sendModels.put(model.getId(), model);
        String listDir = getListDirectory();
        String listPath = listDir + "/" + model.getId();
        if (isWithin(listDir, listPath))
            JsonFileStore.writeJson(listPath, model);
    }

    public final ProgramSendModel removeSend(ProgramSendModel model) {
        return removeSendModel(model.getId());
    }

}
