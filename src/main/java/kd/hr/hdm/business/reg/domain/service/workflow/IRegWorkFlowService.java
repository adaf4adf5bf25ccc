/*
 * Declares how bill ids are looked up in the workflow engine to find the process instances running
 * for them, and gives a factory that builds a new implementation on every call.
 */
package kd.hr.hdm.business.reg.domain.service.workflow;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.reg.domain.service.workflow.impl.RegWorkFlowServiceImpl;

/**
 * 转正单工作流服务
 */
public interface IRegWorkFlowService {

    static IRegWorkFlowService getInstance() {
        return new RegWorkFlowServiceImpl();
    }

    /**
     * 业务主键（单据 id）-> 运行中的流程实例 id，没有流程实例的单据不在结果中
     */
    Map<String, Long> getProcessInstanceIdsByBusinessKeys(List<String> businessKeys);
}
