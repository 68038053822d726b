// Stand-in of the host platform's metadata cache, written for this project.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName, EntityMetadataCache::read);
    }

    private static MainEntityType read(String name) {
        // Metadata is read from a JSON resource under /entity on the classpath, unlike the
        // platform, whose cache serves the entity metadata stored by the platform rather than
        // classpath files.
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/entity/" + name + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no entity metadata: " + name);
            }
            JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            MainEntityType type = new MainEntityType(name, json.getString("mainOrg"), json.getString("billNo"));
            addFields(type, json.getJSONObject("fields"));
            JSONObject entries = json.getJSONObject("entries");
            if (entries != null) {
                for (String key : entries.keySet()) {
                    MainEntityType row = new MainEntityType(key, null, null);
                    addFields(row, entries.getJSONObject(key));
                    type.addEntry(key, row);
                }
            }
            return type;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addFields(MainEntityType type, JSONObject fields) {
        if (fields != null) {
            fields.forEach((key, spec) -> type.addField(key, (String) spec));
        }
    }
}
