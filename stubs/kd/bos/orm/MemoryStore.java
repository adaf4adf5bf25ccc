// Stand-in for the host platform's database: one in-memory store of rows (DynamicObject) keyed by entity number.
// Reads hand out copies, so a change reaches the store only when it is saved. Rows come from a JSON data file:
// entity number -> list of rows; a nested object is a reference, an array of objects holds entry rows, a text
// "yyyy-MM-dd" (or "today", "today+N", "today-N") is a date.
package kd.bos.orm;

import java.io.Reader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    private static final MemoryStore INSTANCE = new MemoryStore();

    private final Map<String, List<DynamicObject>> tables = new LinkedHashMap<>();

    private final AtomicLong idSequence = new AtomicLong(900000000L);

    private MemoryStore() {
    }

    public static MemoryStore get() {
        return INSTANCE;
    }

    public synchronized void clear() {
        tables.clear();
    }

    public synchronized long newId() {
        return idSequence.incrementAndGet();
    }

    /** The rows of an entity that match every filter, as copies. */
    public synchronized DynamicObject[] query(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity)) {
            if (QFilter.matchesAll(row, filters)) {
                result.add(row.copy());
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public synchronized DynamicObject queryOne(String entity, QFilter... filters) {
        DynamicObject[] rows = query(entity, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public synchronized DynamicObject loadById(String entity, Object id) {
        return queryOne(entity, new QFilter("id", "=", id));
    }

    /** Inserts each row, or replaces the stored row with the same id; a row without id gets a new one. */
    public synchronized void save(String entity, DynamicObject... rows) {
        List<DynamicObject> table = table(entity);
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0L) {
                row.set("id", newId());
            }
            for (DynamicObject entry : entryRows(row)) {
                if (entry.getLong("id") == 0L) {
                    entry.set("id", newId());
                }
            }
            long id = row.getLong("id");
            DynamicObject copy = row.copy();
            boolean replaced = false;
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i).getLong("id") == id) {
                    table.set(i, copy);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                table.add(copy);
            }
        }
    }

    public synchronized int delete(String entity, QFilter... filters) {
        List<DynamicObject> table = table(entity);
        int before = table.size();
        table.removeIf(row -> QFilter.matchesAll(row, filters));
        return before - table.size();
    }

    /** The stored row with this id in any entity (the first loaded wins), not a copy; null when none. */
    public synchronized DynamicObject findById(Object id) {
        long key = DynamicObject.toLong(id);
        if (key == 0L) {
            return null;
        }
        for (List<DynamicObject> table : tables.values()) {
            for (DynamicObject row : table) {
                if (DynamicObject.toLong(row.get("id")) == key) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Every entity and its rows, copied, for comparing the store before and after a run. */
    public synchronized Map<String, List<DynamicObject>> snapshot() {
        Map<String, List<DynamicObject>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<DynamicObject>> entry : tables.entrySet()) {
            List<DynamicObject> rows = new ArrayList<>();
            for (DynamicObject row : entry.getValue()) {
                rows.add(row.copy());
            }
            copy.put(entry.getKey(), rows);
        }
        return copy;
    }

    /** Puts back what snapshot() took, as when a transaction rolls back. */
    public synchronized void restore(Map<String, List<DynamicObject>> snapshot) {
        tables.clear();
        for (Map.Entry<String, List<DynamicObject>> entry : snapshot.entrySet()) {
            List<DynamicObject> rows = new ArrayList<>();
            for (DynamicObject row : entry.getValue()) {
                rows.add(row.copy());
            }
            tables.put(entry.getKey(), rows);
        }
    }

    private List<DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, key -> new ArrayList<>());
    }

    private static List<DynamicObject> entryRows(DynamicObject row) {
        List<DynamicObject> entries = new ArrayList<>();
        for (Object value : row.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                entries.addAll((DynamicObjectCollection) value);
            }
        }
        return entries;
    }

    // ---- loading a data file ----

    public synchronized void loadJson(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entity : root.entrySet()) {
            for (JsonElement row : entity.getValue().getAsJsonArray()) {
                table(entity.getKey()).add(toObject(entity.getKey(), row.getAsJsonObject(), false));
            }
        }
    }

    private static DynamicObject toObject(String name, JsonObject json, boolean reference) {
        DynamicObject object = new DynamicObject(name);
        if (reference) {
            object.asReference();
        }
        for (Map.Entry<String, JsonElement> field : json.entrySet()) {
            object.getValues().put(field.getKey(), toValue(field.getKey(), field.getValue()));
        }
        return object;
    }

    private static Object toValue(String key, JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonObject()) {
            return toObject(key, value.getAsJsonObject(), true);
        }
        if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key));
            for (JsonElement row : array) {
                rows.add(toObject(key, row.getAsJsonObject(), false));
            }
            return rows;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String number = primitive.getAsString();
            return number.contains(".") ? (Object) new BigDecimal(number) : (Object) Long.parseLong(number);
        }
        String text = primitive.getAsString();
        Date date = parseDate(text);
        return date == null ? text : date;
    }

    /** "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "today", "today+N" or "today-N" as a date; null for other texts. */
    public static Date parseDate(String text) {
        if (text.startsWith("today")) {
            String offset = text.substring(5);
            if (!offset.isEmpty() && !offset.matches("[+-]\\d+")) {
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (!offset.isEmpty()) {
                calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(offset.replace("+", "")));
            }
            return calendar.getTime();
        }
        String pattern = text.matches("\\d{4}-\\d{2}-\\d{2}") ? "yyyy-MM-dd"
                : text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? "yyyy-MM-dd HH:mm:ss" : null;
        if (pattern == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
