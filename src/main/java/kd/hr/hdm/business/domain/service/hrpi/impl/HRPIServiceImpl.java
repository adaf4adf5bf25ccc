/*
 * Answers primary personnel-file lookups by passing the person id list to
 * HRServiceUtil.listPrimaryErmanFile and returning its map as received.
 */
package kd.hr.hdm.business.domain.service.hrpi.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.common.util.HRServiceUtil;

/**
 * 人员信息服务实现
 */
public class HRPIServiceImpl implements IHRPIService {

    @Override
    public Map<Long, DynamicObject> queryPrimaryErManFileByPersonIds(String[] selectFields, List<Long> personIds) {
        return HRServiceUtil.listPrimaryErmanFile(personIds);
    }
}
