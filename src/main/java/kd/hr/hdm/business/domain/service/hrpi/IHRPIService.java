/*
 * Contract for looking up person information. getInstance builds a new HRPIServiceImpl on every
 * call instead of sharing one, and results are keyed by person id.
 */
package kd.hr.hdm.business.domain.service.hrpi;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.service.hrpi.impl.HRPIServiceImpl;

/**
 * 人员信息服务
 */
public interface IHRPIService {

    static IHRPIService getInstance() {
        return new HRPIServiceImpl();
    }

    /**
     * 按人员批量查主任职人事档案，key 为人员 id
     */
    Map<Long, DynamicObject> queryPrimaryErManFileByPersonIds(String[] selectFields, List<Long> personIds);
}
