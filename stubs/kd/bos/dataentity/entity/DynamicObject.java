// Stand-in for the host platform's kd.bos.dataentity.entity.DynamicObject: a row of an entity held as a map of
// field values. A reference is a nested DynamicObject; "a.b" reads through it, "a_id" reads and writes its id, a
// field that a reference lacks is read from the stored row with that id (see kd.bos.orm.MemoryStore).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private boolean reference;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(String entityName) {
        this(new DynamicObjectType(entityName));
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The field values, in the order they were set (for printing and copying). */
    public Map<String, Object> getValues() {
        return values;
    }

    /** Marks this object as a reference held in another row: fields it lacks are read from the stored row. */
    public DynamicObject asReference() {
        this.reference = true;
        return this;
    }

    public boolean containsProperty(String prop) {
        return values.containsKey(prop);
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    public Object get(String prop) {
        if (values.containsKey(prop)) {
            return values.get(prop);
        }
        int dot = prop.indexOf('.');
        if (dot > 0) {
            Object head = get(prop.substring(0, dot));
            String rest = prop.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                return rows.isEmpty() ? null : rows.get(0).get(rest);
            }
            if (head instanceof Number && "id".equals(rest)) {
                return head;
            }
            return null;
        }
        if (prop.endsWith("_id")) {
            Object ref = values.get(prop.substring(0, prop.length() - 3));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).get("id");
            }
            return ref;
        }
        // a reference that lacks the field reads it from the stored row with the same id
        Object id = values.get("id");
        if (reference && id != null && !"id".equals(prop)) {
            DynamicObject stored = MemoryStore.get().findById(id);
            if (stored != null && stored != this && stored.values.containsKey(prop)) {
                return stored.values.get(prop);
            }
        }
        // A field that is neither set nor reachable through a path or a reference reads as null in
        // this stub, whereas the platform class throws for a property its type does not define.
        return null;
    }

    public void set(String prop, Object value) {
        if (prop.endsWith("_id") && !values.containsKey(prop)) {
            String refName = prop.substring(0, prop.length() - 3);
            if (value == null || (value instanceof Number && ((Number) value).longValue() == 0L)) {
                values.put(refName, null);
            } else {
                DynamicObject ref = new DynamicObject(refName);
                ref.set("id", toLong(value));
                values.put(refName, ref.asReference());
            }
            return;
        }
        values.put(prop, value);
    }

    public long getLong(String prop) {
        return toLong(get(prop));
    }

    public int getInt(String prop) {
        return (int) toLong(get(prop));
    }

    public String getString(String prop) {
        Object value = get(prop);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        return value == null ? null : value.toString();
    }

    public Date getDate(String prop) {
        Object value = get(prop);
        return value instanceof Date ? (Date) value : null;
    }

    public boolean getBoolean(String prop) {
        Object value = get(prop);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String prop) {
        Object value = get(prop);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String prop) {
        Object value = get(prop);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String prop) {
        Object value = values.get(prop);
        if (value == null) {
            value = new DynamicObjectCollection(new DynamicObjectType(prop));
            values.put(prop, value);
        }
        return (DynamicObjectCollection) value;
    }

    /** A deep copy: references and entry rows are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        copy.reference = reference;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy();
            } else if (value instanceof DynamicObjectCollection) {
                value = ((DynamicObjectCollection) value).copy();
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            copy.values.put(entry.getKey(), value);
        }
        return copy;
    }

    public static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).get("id"));
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return 0L;
        }
        return new BigDecimal(text).longValue();
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
