package kd.hr.hdm.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人事档案等公共查询
 *
 */
public class HRServiceUtil {

    /**
     * 人事档案实体，主任职档案 isprimary 为 true
     */
    public static final String ERMANFILE_ENTITY = "hspm_ermanfile";

    private static final HRBaseServiceHelper ERMANFILE_HELPER = new HRBaseServiceHelper(ERMANFILE_ENTITY);

    /**
     * 人员的主任职人事档案，没有时返回 null
     */
    public static DynamicObject getPrimaryErmanFile(long personId) {
        return ERMANFILE_HELPER.queryOne("", new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("isprimary", "=", Boolean.TRUE)});
    }

    /**
     * 按人员批量查主任职人事档案，key 为人员 id；入参为空时返回空 Map
     */
    public static Map<Long, DynamicObject> listPrimaryErmanFile(List<Long> personIds) {
        Map<Long, DynamicObject> result = new HashMap<>();
        if (personIds == null || personIds.isEmpty()) {
            return result;
        }
        DynamicObject[] files = ERMANFILE_HELPER.query("", new QFilter[]{new QFilter("person", "in", personIds),
                new QFilter("isprimary", "=", Boolean.TRUE)});
        for (DynamicObject file : files) {
            result.put(file.getLong("person.id"), file);
        }
        return result;
    }
}
