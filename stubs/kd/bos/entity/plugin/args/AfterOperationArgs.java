// Stand-in for the host platform's kd.bos.entity.plugin.args.AfterOperationArgs: the bills of an operation and its key.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterOperationArgs extends OperationArgsBase {

    public AfterOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}
