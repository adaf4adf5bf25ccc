// Stand-in for the host platform's kd.bos.entity.plugin.AbstractOperationServicePlugIn: the base of an operation
// plug-in. The platform (here the example's OperationRunner) sets the operation key, option and result, and calls
// the hooks in order.
package kd.bos.entity.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    protected Map<String, Object> operateMeta = new HashMap<>();

    private OperateOption option = OperateOption.create();

    private OperationResult operationResult = new OperationResult();

    /** Called by the platform before the hooks. */
    public void initialize(String entityNumber, String operationKey, OperateOption option, OperationResult result) {
        this.operateMeta.put("key", operationKey);
        this.operateMeta.put("entityNumber", entityNumber);
        this.option = option;
        this.operationResult = result;
    }

    public OperateOption getOption() {
        return option;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
