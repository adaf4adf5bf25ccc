/*
 * Fetches or creates dark positions for job-based part-time bills; getInstance builds a new
 * JobExternalServiceImpl on each call.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.parttime.external.impl.JobExternalServiceImpl;

/**
 * 职位服务
 */
public interface IJobExternalService {

    static IJobExternalService getInstance() {
        return new JobExternalServiceImpl();
    }

    /**
     * 按职位获取（没有时新建）兼职部门下的暗岗位
     *
     * @param jobReqList 每行含 billid、adminorg、job、effectdate
     * @return success、msg、data（每行含 billid、position）
     */
    Map<String, Object> getDarkPositionByJob(List<Map<String, Object>> jobReqList);
}
