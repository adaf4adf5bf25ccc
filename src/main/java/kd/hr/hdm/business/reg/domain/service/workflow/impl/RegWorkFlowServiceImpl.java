/*
 * Looks up each business key in the platform workflow helper, one call per key, and collects into
 * a map only those keys that get back a real process instance id.
 */
package kd.hr.hdm.business.reg.domain.service.workflow.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hdm.business.reg.domain.service.workflow.IRegWorkFlowService;

/**
 * 转正单工作流服务实现
 */
public class RegWorkFlowServiceImpl implements IRegWorkFlowService {

    @Override
    public Map<String, Long> getProcessInstanceIdsByBusinessKeys(List<String> businessKeys) {
        // The list must not be null, because its size is read here; an empty list gives an empty
        // map.
        Map<String, Long> processInstanceIdMap = new HashMap<>(businessKeys.size());
        for (String businessKey : businessKeys) {
            Long processInstanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(businessKey);
            // Both null and 0 count as no instance, so keys that get either are left out of the
            // map.
            if (processInstanceId != null && processInstanceId != 0L) {
                processInstanceIdMap.put(businessKey, processInstanceId);
            }
        }
        return processInstanceIdMap;
    }
}
