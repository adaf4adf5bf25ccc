// Stand-in for the host platform's kd.bos.workflow.engine.task.OperateResult: the result of one workflow task call.
package kd.bos.workflow.engine.task;

public class OperateResult {

    private final String operateStatus;

    private final String operateMsg;

    public OperateResult(String operateStatus, String operateMsg) {
        this.operateStatus = operateStatus;
        this.operateMsg = operateMsg;
    }

    public String getOperateStatus() {
        return operateStatus;
    }

    public String getOperateMsg() {
        return operateMsg;
    }
}
