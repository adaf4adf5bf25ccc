/*
 * Organisation, position, job and permission lookups for part-time bills; getInstance builds a new
 * ParttimeAdminOrgExternalServiceImpl on each call.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.parttime.external.impl.ParttimeAdminOrgExternalServiceImpl;

/**
 * 兼职用到的组织、岗位、职位外部服务
 */
public interface IParttimeAdminOrgExternalService {

    static IParttimeAdminOrgExternalService getInstance() {
        return new ParttimeAdminOrgExternalServiceImpl();
    }

    /**
     * 职位在各日期的历史版本
     *
     * @return data：每行含 boId、searchTime、id（版本id）
     */
    Map<String, Object> selectJobHisVersionInfo(Map<Long, List<Date>> jobIdToEffectDates);

    /**
     * 岗位版本对应的职位
     *
     * @return data.hisdata：每行含 id（岗位版本id）、jobVid
     */
    Map<String, Object> invokeQueryPositionHisByVid(List<Long> positionVids);

    /**
     * 当前用户在该实体字段上有权限的行政组织，为空表示不受限
     */
    List<Long> invokeGetAuthorizedAdminOrgSet(String entityNumber, String permItemId, String propKey);
}
