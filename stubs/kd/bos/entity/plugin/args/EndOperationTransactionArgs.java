// Stand-in for the host platform's kd.bos.entity.plugin.args.EndOperationTransactionArgs: the bills of an operation and its key.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class EndOperationTransactionArgs extends OperationArgsBase {

    public EndOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}
