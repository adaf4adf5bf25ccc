// Stand-in for the HR base platform's developer-parameter settings: one setting per row of "hbp_devparamconfig"
// (app = the app number, businesskey, businessvalue, description).
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class DevParamConfigServiceHelper {

    public static final String ENTITY = "hbp_devparamconfig";

    /** The settings of one app. */
    public static DynamicObject[] queryByApp(String selectFields, String appNumber) {
        return MemoryStore.get().query(ENTITY, new QFilter("app", "=", appNumber));
    }
}
