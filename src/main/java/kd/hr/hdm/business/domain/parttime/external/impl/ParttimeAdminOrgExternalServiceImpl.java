/*
 * Forwards each lookup to a platform helper and returns its result unchanged. Job history goes to
 * HBJMJobServiceHelper, position history to HBPMPositionServiceHelper, and authorised
 * administrative organisations to HRPermissionServiceHelper.
 */
package kd.hr.hdm.business.domain.parttime.external.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.hr.hbjm.business.servicehelper.HBJMJobServiceHelper;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;
import kd.hr.hbpm.business.servicehelper.HBPMPositionServiceHelper;
import kd.hr.hdm.business.domain.parttime.external.IParttimeAdminOrgExternalService;

/**
 * 兼职用到的组织、岗位、职位外部服务实现
 */
public class ParttimeAdminOrgExternalServiceImpl implements IParttimeAdminOrgExternalService {

    @Override
    public Map<String, Object> selectJobHisVersionInfo(Map<Long, List<Date>> jobIdToEffectDates) {
        return HBJMJobServiceHelper.selectJobHisVersionInfo(jobIdToEffectDates);
    }

    @Override
    public Map<String, Object> invokeQueryPositionHisByVid(List<Long> positionVids) {
        return HBPMPositionServiceHelper.queryPositionHisByVid(positionVids);
    }

    @Override
    public List<Long> invokeGetAuthorizedAdminOrgSet(String entityNumber, String permItemId, String propKey) {
        // The user comes from the current RequestContext, so the result depends on which user the
        // calling thread runs as.
        return HRPermissionServiceHelper.getAuthorizedOrgIds(RequestContext.get().getCurrUserId(), entityNumber,
                permItemId, propKey);
    }
}
