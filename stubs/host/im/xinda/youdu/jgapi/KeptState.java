// Host side, part of the core's stand-in (see StandInHttp): what the server's areas hold (sessions,
// messages and their msg ids, read marks, kept files, favourite departments, contacts and sessions,
// profile changes, logins and wipes, push settings, QR codes, events and receipts, the common
// configuration, changed passwords), kept as a server keeps it while a phone restarts its app: one
// JSON file in the app's data directory (which the start keeps between runs, as it keeps the core's
// last account), read when the stand-in is created and written after each change. No file (a new
// install, -Dstart.fresh=true, each test class) is an empty server.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class KeptState {
    /** The file in the app's data directory where the server's state is kept. */
    static final String FILE = "jgapi-server-state.json";

    private static File file;
    /** The text last read or written, so that an unchanged state is not written again. */
    private static String written;

    private KeptState() {
    }

    /** Keeps the state in the directory from now on, and reads what an earlier start kept there. */
    static void open(File dir) {
        synchronized (StandInHttp.class) {
            file = new File(dir, FILE);
            if (!file.isFile()) return;
            try {
                written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("the server could not read its state", e);
            }
            JSONObject kept = JSON.parseObject(written, Feature.OrderedField);
            restore(SessionsArea.sessions, read(kept, "sessions", new TypeReference<Map<String, JSONObject>>() {}));
            restore(SessionsArea.messages, read(kept, "messages", new TypeReference<Map<String, List<JSONObject>>>() {}));
            restore(SessionsArea.lastRead, read(kept, "lastRead", new TypeReference<Map<String, Long>>() {}));
            restore(FilesArea.files, read(kept, "files", new TypeReference<Map<String, byte[]>>() {}));
            restore(FilesArea.previews, read(kept, "previews", new TypeReference<Map<String, byte[]>>() {}));
            restore(AccountArea.changed, read(kept, "passwords", new TypeReference<Map<String, String>>() {}));
            restore(CollectArea.favourites, read(kept, "collected", new TypeReference<Map<Long, JSONObject>>() {}));
            restoreFavourites(OrgArea.favouriteDepts, kept.getJSONObject("favouriteDepts"), Long.class);
            restoreFavourites(OrgArea.favouriteContacts, kept.getJSONObject("favouriteContacts"), Long.class);
            restoreFavourites(SessionsArea.favouriteSessions, kept.getJSONObject("favouriteSessions"), String.class);
            restore(ProfileArea.changed, read(kept, "profiles", new TypeReference<Map<Long, JSONObject>>() {}));
            restore(ProfileArea.positions, read(kept, "positions", new TypeReference<Map<Long, Map<Long, String>>>() {}));
            restore(ProfileArea.signatures, read(kept, "signatures", new TypeReference<Map<Long, JSONObject>>() {}));
            restore(ProfileArea.avatars, read(kept, "avatars", new TypeReference<Map<Long, String>>() {}));
            restore(ProfileArea.avatarFiles, read(kept, "avatarFiles", new TypeReference<Map<String, byte[]>>() {}));
            restore(ProfileArea.sessionAvatars, read(kept, "sessionAvatars", new TypeReference<Map<String, String>>() {}));
            restore(ProfileArea.logins, read(kept, "logins", new TypeReference<Map<Long, Map<String, JSONObject>>>() {}));
            restore(ProfileArea.wipes, read(kept, "wipes", new TypeReference<Map<String, JSONArray>>() {}));
            restore(PushArea.settings, read(kept, "push", new TypeReference<Map<Long, JSONObject>>() {}));
            restore(QrcodeArea.scanned, read(kept, "qrcodesScanned", new TypeReference<Map<String, Long>>() {}));
            restore(QrcodeArea.used, read(kept, "qrcodesUsed", new TypeReference<Set<String>>() {}));
            restore(ReceiptsArea.events, read(kept, "events", new TypeReference<Map<Long, List<JSONObject>>>() {}));
            restore(ReceiptsArea.eventsRead, read(kept, "eventsRead", new TypeReference<Map<Long, Long>>() {}));
            restore(ReceiptsArea.reads, read(kept, "reads", new TypeReference<List<JSONObject>>() {}));
            ReceiptsArea.lastEventId = kept.getLongValue("lastEventId");
            SessionsArea.groupsMade = kept.getBooleanValue("groupsMade");
            // The configuration keeps its seed (jgapi-config.properties), with the kept values over it.
            Map<String, JSONObject> config = read(kept, "config", new TypeReference<Map<String, JSONObject>>() {});
            synchronized (SettingsArea.class) {
                if (config != null) SettingsArea.store().putAll(config);
            }
        }
    }

    /** Writes the state to the file, if it has changed since it was last read or written. */
    static void save() {
        synchronized (StandInHttp.class) {
            if (file == null) return;
            JSONObject kept = new JSONObject(true).fluentPut("sessions", SessionsArea.sessions)
                    .fluentPut("messages", SessionsArea.messages).fluentPut("lastRead", SessionsArea.lastRead)
                    .fluentPut("files", FilesArea.files).fluentPut("previews", FilesArea.previews)
                    .fluentPut("passwords", AccountArea.changed).fluentPut("collected", CollectArea.favourites)
                    .fluentPut("favouriteDepts", favourites(OrgArea.favouriteDepts))
                    .fluentPut("favouriteContacts", favourites(OrgArea.favouriteContacts))
                    .fluentPut("favouriteSessions", favourites(SessionsArea.favouriteSessions))
                    .fluentPut("profiles", ProfileArea.changed).fluentPut("positions", ProfileArea.positions)
                    .fluentPut("signatures", ProfileArea.signatures).fluentPut("avatars", ProfileArea.avatars)
                    .fluentPut("avatarFiles", ProfileArea.avatarFiles).fluentPut("logins", ProfileArea.logins)
                    .fluentPut("sessionAvatars", ProfileArea.sessionAvatars)
                    .fluentPut("wipes", ProfileArea.wipes).fluentPut("push", PushArea.settings)
                    .fluentPut("qrcodesScanned", QrcodeArea.scanned).fluentPut("qrcodesUsed", QrcodeArea.used)
                    .fluentPut("events", ReceiptsArea.events).fluentPut("eventsRead", ReceiptsArea.eventsRead)
                    .fluentPut("reads", ReceiptsArea.reads).fluentPut("lastEventId", ReceiptsArea.lastEventId)
                    .fluentPut("groupsMade", SessionsArea.groupsMade);
            String text;
            synchronized (SettingsArea.class) {
                text = JSON.toJSONString(kept.fluentPut("config", SettingsArea.store()), SerializerFeature.WriteNonStringKeyAsString);
            }
            if (text.equals(written)) return;
            try {
                Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("the server could not keep its state", e);
            }
            written = text;
        }
    }

    private static <T> T read(JSONObject kept, String key, TypeReference<T> type) {
        String text = kept.getString(key);
        return text == null ? null : JSON.parseObject(text, type, Feature.OrderedField);
    }

    private static <K, V> void restore(Map<K, V> into, Map<K, V> kept) {
        into.clear();
        if (kept != null) into.putAll(kept);
    }

    private static <T> void restore(Collection<T> into, Collection<T> kept) {
        into.clear();
        if (kept != null) into.addAll(kept);
    }

    /** Each user's favourite ids and their version, by gid. */
    private static JSONObject favourites(Map<Long, OrgArea.Favourites> store) {
        JSONObject all = new JSONObject(true);
        store.forEach((gid, favourites) -> all.put(String.valueOf(gid),
                new JSONObject().fluentPut("ids", favourites.ids).fluentPut("version", favourites.version)));
        return all;
    }

    private static void restoreFavourites(Map<Long, OrgArea.Favourites> store, JSONObject kept, Class<?> type) {
        store.clear();
        if (kept == null) return;
        kept.forEach((gid, saved) -> {
            OrgArea.Favourites favourites = new OrgArea.Favourites();
            favourites.ids.addAll(((JSONObject) saved).getJSONArray("ids").toJavaList(type));
            favourites.version = ((JSONObject) saved).getLongValue("version");
            store.put(Long.parseLong(gid), favourites);
        });
    }
}
