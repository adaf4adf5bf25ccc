// Stand-in for the HR base platform's kd.hr.hbp.business.domain.odc.service.CommonPermissionValidateService: checks
// that the signed-in user may use each granted field's value on a bill (grants of HRPermissionServiceHelper).
package kd.hr.hbp.business.domain.odc.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;

public class CommonPermissionValidateService {

    /** field -> the orgs the user may use in it */
    private final Map<String, List<Long>> grantedOrgs = new HashMap<>();

    public CommonPermissionValidateService(List<DynamicObject> bills, String entityNumber) {
        for (DynamicObject grant : HRPermissionServiceHelper.getGrants(RequestContext.get().getCurrUserId(), entityNumber, null)) {
            grantedOrgs.computeIfAbsent(grant.getString("propkey"), key -> new ArrayList<>()).add(grant.getLong("adminorg.id"));
        }
    }

    /** Empty when the user may use every granted field's value on the bill, otherwise the reason. */
    public String validate(DynamicObject bill) {
        for (Map.Entry<String, List<Long>> field : grantedOrgs.entrySet()) {
            long orgId = bill.getLong(field.getKey() + ".id");
            if (orgId != 0L && !field.getValue().contains(orgId)) {
                return "no permission on " + field.getKey() + " " + bill.getString(field.getKey() + ".number");
            }
        }
        return "";
    }
}
