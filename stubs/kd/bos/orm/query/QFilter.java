// Stand-in for the host platform's kd.bos.orm.query.QFilter: a condition on a row of the in-memory store
// ("=", "!=", "<>", ">", ">=", "<", "<=", "in", "not in"), joined with and().
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public Object getValue() {
        return value;
    }

    public static boolean matchesAll(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean matches(DynamicObject row) {
        boolean matched = false;
        for (Object actual : values(row, property)) {
            if (test(actual)) {
                matched = true;
                break;
            }
        }
        if (!matched) {
            return false;
        }
        for (QFilter and : ands) {
            if (!and.matches(row)) {
                return false;
            }
        }
        return true;
    }

    private boolean test(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return members().stream().anyMatch(member -> same(actual, member));
            case "not in":
                return members().stream().noneMatch(member -> same(actual, member));
            case ">":
                return compare(actual, value) > 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<":
                return compare(actual, value) < 0;
            case "<=":
                return compare(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("unsupported operator " + cp);
        }
    }

    private Collection<?> members() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Long> list = new ArrayList<>();
            for (long one : (long[]) value) {
                list.add(one);
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    /** Every value that the path reaches; a path through entry rows reaches one value per row. */
    private static List<Object> values(Object from, String path) {
        List<Object> result = new ArrayList<>();
        if (from instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) from) {
                result.addAll(values(row, path));
            }
            return result;
        }
        if (!(from instanceof DynamicObject)) {
            result.add(null);
            return result;
        }
        DynamicObject object = (DynamicObject) from;
        int dot = path.indexOf('.');
        if (dot > 0 && object.get(path.substring(0, dot)) instanceof DynamicObjectCollection) {
            return values(object.get(path.substring(0, dot)), path.substring(dot + 1));
        }
        result.add(object.get(path));
        return result;
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).get("id");
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value;
    }

    private static boolean same(Object actual, Object expected) {
        Object a = plain(actual);
        Object b = plain(expected);
        if (a == null || b == null) {
            return a == b || (a == null && "".equals(b)) || (b == null && "".equals(a))
                    || (a == null && isZero(b)) || (b == null && isZero(a));
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static boolean isZero(Object value) {
        BigDecimal number = number(value);
        return number != null && number.signum() == 0;
    }

    private static int compare(Object actual, Object expected) {
        Object a = plain(actual);
        Object b = plain(expected);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) value);
        }
        return null;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands);
    }
}
