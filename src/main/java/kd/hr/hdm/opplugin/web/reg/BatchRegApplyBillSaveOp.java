/*
 * Saves a batch registration bill as a draft. The entry rows are filled, each row is marked
 * WAIT_REG, and the rows' employee and person ids are passed to RegProcessServiceHelper with the
 * code "1010".
 */
package kd.hr.hdm.opplugin.web.reg;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hdm.business.application.reg.service.IBatchRegService;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 批量处理-暂存执行
 */
public class BatchRegApplyBillSaveOp extends BatchRegBillBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {

        DynamicObject[] dataEntities = args.getDataEntities();
        // Only the first header entity is read, so the operation works on one batch bill at a
        // time.
        DynamicObjectCollection  entryentity = dataEntities[0].getDynamicObjectCollection("entryentity");

        //填充动态对象
        IBatchRegService.getInstance().fillDynamicObjectCollection4Save(entryentity);

        // The id lists are built after the fill, so they reflect whatever
        // fillDynamicObjectCollection4Save sets on the rows; both lists follow the row order.
        List<Long> employeeIdList = entryentity.stream().map(temp -> temp.getLong("bemployee.id"))
            .collect(Collectors.toList());
        List<Long> personIdList = entryentity.stream().map(temp -> temp.getLong("person.id"))
            .collect(Collectors.toList());

        entryentity.stream().forEach(regBill -> regBill.set("regstatus", RegBusinessStatusEnum.WAIT_REG.getCode()));


        // The bill type comes from the first row alone, so the rows must be non-empty and are
        // treated as sharing one type; the flag passed on is true only when that type equals
        // RegBillTypeEnum.HR.
        String type = entryentity.get(0).getString("regbilltype");
        RegProcessServiceHelper.updateWhenRegBatch(employeeIdList, personIdList,
                RegBillTypeEnum.HR.getStatus().equals(type), "1010",null);
    }
}
