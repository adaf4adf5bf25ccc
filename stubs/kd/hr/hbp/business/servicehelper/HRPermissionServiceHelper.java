// Stand-in for the HR base platform's data-permission service. A grant is a row of "perm_userorg" (user, entity,
// permitem, propkey, adminorg): the user may use that org in that field of that entity. A user with no grant on a
// field is not restricted on it.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRPermissionServiceHelper {

    public static final String GRANT_ENTITY = "perm_userorg";

    /** The grants of the user on the entity, of one permission item or (null) of any. */
    public static DynamicObject[] getGrants(long userId, String entityNumber, String permItem) {
        QFilter filter = new QFilter("user", "=", userId).and("entity", "=", entityNumber);
        if (permItem != null) {
            filter.and("permitem", "=", permItem);
        }
        return MemoryStore.get().query(GRANT_ENTITY, filter);
    }

    /** The orgs the user may use in the field; empty when the field is not restricted. */
    public static List<Long> getAuthorizedOrgIds(long userId, String entityNumber, String permItem, String propKey) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject grant : getGrants(userId, entityNumber, permItem)) {
            if (propKey.equals(grant.getString("propkey"))) {
                orgIds.add(grant.getLong("adminorg.id"));
            }
        }
        return orgIds;
    }
}
