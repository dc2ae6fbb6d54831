/*
 * Stand-in of the host platform's QFilter: a condition on a property path of an entity record,
 * joined left to right with and/or. Ops: =, <=, >=, like (% wildcard), in (a collection), is null.
 * A path through an entry collection matches when any row matches; as the host joins the entry
 * rows, the conditions of one query on the same entry collection hold on one row. A reference
 * compares by its id.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{true, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{false, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject record) {
        boolean result = record.getAll(property).stream().anyMatch(this::matches);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(record);
            result = (Boolean) nest[0] ? result && next : result || next;
        }
        return result;
    }

    /** True when one joined view of the record, one row of each filtered entry collection, passes every filter. */
    public static boolean testAll(DynamicObject record, QFilter[] filters) {
        List<QFilter> all = new ArrayList<>();
        Set<String> heads = new LinkedHashSet<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                all.add(filter);
                filter.heads(heads);
            }
        }
        List<DynamicObject> views = Collections.singletonList(record);
        for (String head : heads) {
            List<DynamicObject> joined = new ArrayList<>();
            for (DynamicObject view : views) {
                Object rows = view.get(head);
                if (!(rows instanceof DynamicObjectCollection) || ((DynamicObjectCollection) rows).isEmpty()) {
                    joined.add(view);
                    continue;
                }
                for (DynamicObject row : (DynamicObjectCollection) rows) {
                    DynamicObject one = view.copy();
                    one.getDynamicObjectCollection(head).clear();
                    one.getDynamicObjectCollection(head).add(row);
                    joined.add(one);
                }
            }
            views = joined;
        }
        return views.stream().anyMatch(view -> all.stream().allMatch(filter -> filter.test(view)));
    }

    /** The first steps of the dotted paths of this filter and those joined to it. */
    private void heads(Set<String> heads) {
        if (property.contains(".")) {
            heads.add(property.substring(0, property.indexOf('.')));
        }
        nests.forEach(nest -> ((QFilter) nest[1]).heads(heads));
    }

    private boolean matches(Object found) {
        Object actual = DynamicObject.idOf(found);
        switch (cp) {
            case "is null":
                return actual == null || "".equals(actual);
            case "=":
                return compare(actual, value) == 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "like":
                String regex = ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q");
                return actual != null && Pattern.compile(regex, Pattern.DOTALL).matcher(actual.toString()).matches();
            case "in":
                return ((Collection<?>) value).stream().anyMatch(item -> compare(actual, item) == 0);
            default:
                throw new UnsupportedOperationException("QFilter op " + cp);
        }
    }

    /** Dates by time, numbers by value, anything else by its text; null is below everything. */
    public static int compare(Object left, Object right) {
        left = DynamicObject.idOf(left);
        right = DynamicObject.idOf(right);
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        if (left instanceof Date && right instanceof Date) {
            return Long.compare(((Date) left).getTime(), ((Date) right).getTime());
        }
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        return left.toString().compareTo(right.toString());
    }
}
