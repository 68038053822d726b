// Stand-in of the host platform's form metadata, written for this project.
package kd.bos.mvc;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

// One form of classpath /form/<id>.json: kind, entity, plug-ins, controls that are no entity fields, list
// filters / columns / combo items, default values of new data, fields that host operations set.
public class FormMeta {
    private static final Map<String, FormMeta> CACHE = new HashMap<>();

    public String id;
    public String kind = "dynamic";
    public String entity;
    public List<String> plugins = new ArrayList<>();
    public List<String> listPlugins = new ArrayList<>();
    public List<String> mobileListPlugins = new ArrayList<>();
    public Map<String, List<String>> printPlugins = new HashMap<>();
    public Map<String, String> controls = new LinkedHashMap<>();
    public List<String> filters = new ArrayList<>();
    public List<String> columns = new ArrayList<>();
    public Map<String, List<String>> combos = new LinkedHashMap<>();
    public Map<String, Object> defaults = new LinkedHashMap<>();
    // fields that must be filled in from the start
    public List<String> must = new ArrayList<>();
    // per host operation, the fields it sets besides the status
    public Map<String, Map<String, Object>> opSets = new HashMap<>();

    public static FormMeta get(String id) {
        return CACHE.computeIfAbsent(id, FormMeta::read);
    }

    private static FormMeta read(String id) {
        try (InputStream in = FormMeta.class.getResourceAsStream("/form/" + id + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("unknown form " + id);
            }
            FormMeta meta = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), FormMeta.class);
            meta.id = id;
            return meta;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
