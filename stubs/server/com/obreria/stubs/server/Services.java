/*
 * Stand-in for the management server's services (part of StandInServer): the operations the
 * player's remote2 clients call, answered from the data folder, with what the players report
 * kept there (players/, state/). Arguments are in the order the player's callers pass them.
 */
package com.obreria.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;
import com.google.gson.ToNumberPolicy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Services {
    /**
     * Objects are maps, arrays lists, numbers Long or Double, written back as they were read; only
     * strict JSON is read.
     */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().setStrictness(Strictness.STRICT)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final File dir;

    Services(File dir) {
        this.dir = dir;
    }

    /** Thrown for a service or operation the server does not offer. */
    static final class Unknown extends RuntimeException {
        Unknown(String s) {
            super(s);
        }
    }

    @SuppressWarnings("unchecked")
    synchronized Object call(String service, String op, List<Object> a, String remoteIp) throws IOException {
        switch (service + "." + op) {
            case "PlayerService.FindByDeviceId":
                return player(str(a, 0));
            case "PlayerService.Register": {
                Map<String, Object> in = (Map<String, Object>) a.get(0);
                String id = String.valueOf(in.get("deviceId"));
                if (id.isEmpty() || in.get("deviceId") == null) return false;
                Map<String, Object> p = player(id);
                if (p == null) {
                    p = in;
                    if (!(p.get("id") instanceof String) || ((String) p.get("id")).isEmpty()) p.put("id", UUID.randomUUID().toString());
                    if (!(p.get("attributes") instanceof List)) p.put("attributes", new ArrayList<>());
                } else if (isEmpty(p.get("name")) && !isEmpty(in.get("name"))) {
                    p.put("name", in.get("name")); // an existing name (set on the server) stays
                }
                savePlayer(p);
                return true;
            }
            case "PlayerService.UpdateName": {
                Map<String, Object> p = player(str(a, 0));
                if (p == null) return false;
                p.put("name", str(a, 1));
                savePlayer(p);
                return true;
            }
            case "PlayerService.UpdateIp": {
                // the player passes its device id; the address is the request's
                Map<String, Object> p = player(str(a, 0));
                if (p == null) return false;
                p.put("ip", remoteIp);
                savePlayer(p);
                return true;
            }
            case "PlayerService.UpdateAttribute":
            case "PlayerService.UpdateAttributeGroup":
            case "PlayerService.RemoveAttributeGroup": {
                Map<String, Object> p = player(str(a, 0));
                if (p == null) return false;
                List<Object> attrs = p.get("attributes") instanceof List ? (List<Object>) p.get("attributes") : new ArrayList<>();
                if (op.equals("RemoveAttributeGroup")) {
                    removeAttributes(attrs, str(a, 1));
                } else {
                    List<Object> given = (List<Object>) a.get(1);
                    // UpdateAttribute sets one value per name; UpdateAttributeGroup replaces the whole group
                    if (op.equals("UpdateAttributeGroup")) for (Object o : given) removeAttributes(attrs, name(o));
                    for (Object o : given) {
                        if (op.equals("UpdateAttribute")) removeAttributes(attrs, name(o));
                        attrs.add(o);
                    }
                }
                p.put("attributes", attrs);
                savePlayer(p);
                return true;
            }
            case "ProgramSendService.FindByDeviceId":
                return sends(str(a, 0));
            case "ProgramSendService.UpdateSendState": {
                if (send(str(a, 0)) == null) return false;
                setState("sends", str(a, 0), str(a, 1));
                return true;
            }
            case "PlayerUpdateTaskService.GetUnfinishedTaskByMac":
                for (File f : list("tasks", ".json")) {
                    Map<String, Object> t = (Map<String, Object>) read(f);
                    String mac = (String) t.get("mac");
                    String state = state("tasks", (String) t.get("id"), (String) t.get("state"));
                    if ((isEmpty(mac) || mac.equals(str(a, 0))) && !"finished".equals(state) && !"error".equals(state)) return t;
                }
                return null;
            case "PlayerUpdateTaskService.SetTaskUnkown":
                return task(str(a, 0), "unknown") ? 1L : 0L;
            case "PlayerUpdateTaskService.SetTaskFinished":
                return task(str(a, 0), "finished");
            case "PlayerUpdateTaskService.SetTaskError":
                return task(str(a, 0), "error");
            case "AdListService.FindAdToPlay": // (adId, deviceId) as AdvertisementRequest passes them
                return dated(new File(dir, "ads/" + safe(str(a, 0)) + ".json"), "updateTime");
            case "AdListService.IsUpdateTimeChange":
                return changed(dated(new File(dir, "ads/" + safe(str(a, 0)) + ".json"), "updateTime"), "updateTime", a.get(1));
            case "WeatherService.FindCurrent": // (cityId) as the weather requests pass it
                return dated(new File(dir, "weather/" + safe(str(a, 0)) + ".current.json"), "lastUpdate");
            case "WeatherService.IsCurrentChanged":
                return changed(dated(new File(dir, "weather/" + safe(str(a, 0)) + ".current.json"), "lastUpdate"), "lastUpdate", a.get(1));
            case "WeatherService.FindForecast":
                return dated(new File(dir, "weather/" + safe(str(a, 0)) + ".forecast.json"), null);
            case "WeatherService.IsForecastChanged": {
                Object f = dated(new File(dir, "weather/" + safe(str(a, 0)) + ".forecast.json"), null);
                return f instanceof List && !((List<?>) f).isEmpty() && changed(((List<?>) f).get(0), "date", a.get(1));
            }
            default:
                throw new Unknown(service + "." + op);
        }
    }

    // ---------------------------------------------------------------- players

    Map<String, Object> player(String deviceId) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, Object> p = (Map<String, Object>) datesToWire(read(playerFile(deviceId)));
        return p;
    }

    private File playerFile(String deviceId) {
        return new File(dir, "players/" + safe(deviceId) + ".json");
    }

    private void savePlayer(Map<String, Object> p) throws IOException {
        if (p.get("createTime") == null) p.put("createTime", date(System.currentTimeMillis()));
        write(playerFile(String.valueOf(p.get("deviceId"))), p);
    }

    private static String name(Object attr) {
        return attr instanceof Map ? String.valueOf(((Map<?, ?>) attr).get("name")) : "";
    }

    private static void removeAttributes(List<Object> attrs, String name) {
        attrs.removeIf(o -> name(o).equalsIgnoreCase(name));
    }

    // ---------------------------------------------------------------- program sends

    /** The sends for a device: sends/*.json whose "mac" is empty or the device, programs filled in. */
    @SuppressWarnings("unchecked")
    private List<Object> sends(String deviceId) throws IOException {
        List<Object> out = new ArrayList<>();
        for (File f : list("sends", ".json")) {
            Map<String, Object> s = (Map<String, Object>) datesToWire(read(f));
            String mac = (String) s.get("mac");
            if (!isEmpty(mac) && !mac.equals(deviceId)) continue;
            List<Object> programs = (List<Object>) s.get("programs");
            if (programs == null && s.get("programIds") instanceof List) {
                programs = new ArrayList<>();
                for (Object id : (List<Object>) s.get("programIds")) {
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("id", id);
                    programs.add(p);
                }
            }
            if (programs != null) {
                List<Object> ids = new ArrayList<>();
                for (Object o : programs) {
                    Map<String, Object> p = (Map<String, Object>) o;
                    String id = String.valueOf(p.get("id"));
                    ids.add(id);
                    if (p.get("name") == null) p.put("name", id);
                    File xml = new File(dir, "programs/" + safe(id) + ".xml");
                    if (p.get("xml") == null && xml.isFile()) p.put("xml", text(xml));
                }
                s.put("programs", programs);
                if (s.get("programIds") == null) s.put("programIds", ids);
                // programId is the program the player shows (TaskThread); by default the first
                if (isEmpty(s.get("programId")) && !ids.isEmpty()) s.put("programId", ids.get(0));
            }
            Object dataFile = s.remove("dataFile");
            if (dataFile != null) s.put("data", text(new File(dir, String.valueOf(dataFile))));
            s.put("sendState", state("sends", (String) s.get("id"), (String) s.get("sendState")));
            out.add(s);
        }
        return out;
    }

    private Object send(String id) throws IOException {
        for (File f : list("sends", ".json")) {
            Object s = read(f);
            if (s instanceof Map && Objects.equals(((Map<?, ?>) s).get("id"), id)) return s;
        }
        return null;
    }

    private boolean task(String id, String state) throws IOException {
        for (File f : list("tasks", ".json")) {
            Object t = read(f);
            if (t instanceof Map && Objects.equals(((Map<?, ?>) t).get("id"), id)) {
                setState("tasks", id, state);
                return true;
            }
        }
        return false;
    }

    /** The state kept in state/<kind>.json for an id, or the given one. */
    String state(String kind, String id, String given) throws IOException {
        Object m = read(new File(dir, "state/" + kind + ".json"));
        Object v = m instanceof Map ? ((Map<?, ?>) m).get(id) : null;
        return v != null ? (String) v : given;
    }

    @SuppressWarnings("unchecked")
    private void setState(String kind, String id, String state) throws IOException {
        File f = new File(dir, "state/" + kind + ".json");
        Object m = read(f);
        Map<String, Object> map = m instanceof Map ? (Map<String, Object>) m : new LinkedHashMap<>();
        map.put(id, state);
        write(f, map);
    }

    // ---------------------------------------------------------------- ads and weather

    /** A data-folder JSON with dates in the wire form; a missing date field (if named) gets the file's time. */
    private static Object dated(File f, String field) throws IOException {
        Object v = datesToWire(read(f));
        List<?> items = v instanceof List ? (List<?>) v : Arrays.asList(v);
        for (Object o : items) {
            if (field != null && o instanceof Map && ((Map<?, ?>) o).get(field) == null) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) o;
                m.put(field, date(f.lastModified()));
            }
        }
        return v;
    }

    private static boolean changed(Object model, String field, Object since) {
        if (!(model instanceof Map)) return false;
        Long now = millis(((Map<?, ?>) model).get(field));
        return now == null || !now.equals(millis(since));
    }

    // ---------------------------------------------------------------- files

    private static String str(List<Object> a, int k) {
        return k < a.size() && a.get(k) != null ? String.valueOf(a.get(k)) : "";
    }

    private static boolean isEmpty(Object o) {
        return o == null || o.toString().isEmpty();
    }

    /** A name made safe as one file name: other characters than letters, digits, '.', '-' and '_' become '_'. */
    static String safe(String s) {
        String r = s.replaceAll("[^A-Za-z0-9._-]", "_");
        return r.isEmpty() || r.startsWith(".") ? "_" + r : r;
    }

    private File[] list(String sub, String ext) {
        File[] fs = new File(dir, sub).listFiles((d, n) -> n.endsWith(ext));
        if (fs == null) return new File[0];
        Arrays.sort(fs);
        return fs;
    }

    static String text(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static Object read(File f) throws IOException {
        return f.isFile() ? GSON.fromJson(text(f), Object.class) : null;
    }

    static void write(File f, Object v) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), GSON.toJson(v).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- JSON

    /** "/Date(ms+zone)/" in the local zone, as UtilDateTypeAdapter writes it. */
    static String date(long ms) {
        return "/Date(" + ms + new SimpleDateFormat("Z").format(new Date(ms)) + ")/";
    }

    private static final Pattern MS_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
    private static final Pattern ISO_DATE =
            Pattern.compile("\\d{4}-\\d{2}-\\d{2}([ T]\\d{2}:\\d{2}(:\\d{2})?)?");

    /** Milliseconds of a "/Date(...)/" or "yyyy-MM-dd[THH:mm[:ss]]" (local time) value, else null. */
    static Long millis(Object v) {
        if (!(v instanceof String)) return null;
        String str = (String) v;
        Matcher m = MS_DATE.matcher(str);
        if (m.matches()) return Long.parseLong(m.group(1));
        if (!ISO_DATE.matcher(str).matches()) return null;
        String t = str.replace('T', ' ');
        String f = t.length() == 10 ? "yyyy-MM-dd" : t.length() == 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
        try {
            return new SimpleDateFormat(f).parse(t).getTime();
        } catch (Exception e) {
            return null;
        }
    }

    /** Turns every "yyyy-MM-dd[THH:mm[:ss]]" string in a data-folder value into the "/Date()/" form. */
    @SuppressWarnings("unchecked")
    static Object datesToWire(Object v) {
        if (v instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) e.setValue(datesToWire(e.getValue()));
        } else if (v instanceof List) {
            List<Object> l = (List<Object>) v;
            for (int k = 0; k < l.size(); k++) l.set(k, datesToWire(l.get(k)));
        } else if (v instanceof String && ISO_DATE.matcher((String) v).matches()) {
            Long ms = millis(v);
            if (ms != null) return date(ms);
        }
        return v;
    }
}
