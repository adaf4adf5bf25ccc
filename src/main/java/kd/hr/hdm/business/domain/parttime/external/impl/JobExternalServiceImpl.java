/*
 * Hands job dark-position requests to HBPMPositionServiceHelper.addDarkPosition, passing "job" as
 * the second argument, and returns its result map unchanged.
 */
package kd.hr.hdm.business.domain.parttime.external.impl;

import java.util.List;
import java.util.Map;

import kd.hr.hbpm.business.servicehelper.HBPMPositionServiceHelper;
import kd.hr.hdm.business.domain.parttime.external.IJobExternalService;

/**
 * 职位服务实现
 */
public class JobExternalServiceImpl implements IJobExternalService {

    @Override
    public Map<String, Object> getDarkPositionByJob(List<Map<String, Object>> jobReqList) {
        return HBPMPositionServiceHelper.addDarkPosition(jobReqList, "job");
    }
}
