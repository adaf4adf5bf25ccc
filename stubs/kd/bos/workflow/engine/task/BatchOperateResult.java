// Stand-in for the host platform's kd.bos.workflow.engine.task.BatchOperateResult: results of a batch task call.
package kd.bos.workflow.engine.task;

import java.util.List;

public class BatchOperateResult {

    private final String validateMsg;

    private final List<OperateResult> operateResults;

    public BatchOperateResult(String validateMsg, List<OperateResult> operateResults) {
        this.validateMsg = validateMsg;
        this.operateResults = operateResults;
    }

    public String getValidateMsg() {
        return validateMsg;
    }

    public List<OperateResult> getOperateResults() {
        return operateResults;
    }
}
