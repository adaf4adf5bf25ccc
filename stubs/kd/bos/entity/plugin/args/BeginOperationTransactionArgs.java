// Stand-in for the host platform's kd.bos.entity.plugin.args.BeginOperationTransactionArgs: the bills of an operation and its key.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs extends OperationArgsBase {

    public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}
