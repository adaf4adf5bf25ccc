// Stand-in for the host platform's kd.bos.entity.plugin.args.BeforeOperationArgs: the bills of an operation and its key.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeforeOperationArgs extends OperationArgsBase {

    public BeforeOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}
