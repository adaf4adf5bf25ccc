/*
 * Rejects an import save that would overwrite a system-preset record: when the operation carries
 * an importtype variable of override or overridenew, each entity whose issyspreset flag is true
 * gets a fatal error.
 */
package kd.hr.hdm.opplugin.secondment.basedata;

import java.util.Arrays;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 基础数据保存校验器
 *
 */
public class BasedataSaveValidator extends AbstractValidator  {
    private static final Log LOGGER = LogFactory.getLog(BasedataSaveValidator.class);
    @Override
    public void validate() {
        LOGGER.info("==Start.BasedataSaveValidator==");

        ExtendedDataEntity[] dataEntities = getDataEntities();
        final RefObject<String> val = new RefObject<>();
        // tryGetVariableValue only reports whether importtype is present, so ordinary saves
        // without it skip the check for every entity.
        boolean isImportType = getOption().tryGetVariableValue("importtype", val);
        if (dataEntities == null || dataEntities.length == 0) {
            LOGGER.info("==BasedataSaveValidator.dataEntities is null==");
            return;
        }
        Arrays.stream(dataEntities).forEach(bill -> {
            // 导入操作 并且为覆盖已存在类型 判断是否是预置数据
            if (isImportType) {
                String opCode = getOption().getVariableValue("importtype");
                DynamicObject dy = bill.getDataEntity();
                // Example: importtype new lets preset records through, while override on a record
                // with issyspreset true blocks that record alone; the other records in the batch
                // still pass.
                if ((HRStringUtils.equals(opCode, "override") || HRStringUtils.equals(opCode, "overridenew")) && dy.getBoolean("issyspreset")) {
                    LOGGER.info("==Start.BasedataSaveValidator:{}==", dy);
                    addFatalErrorMessage(bill,
                            ResManager.loadKDString("系统预置数据不允许更新。", "SecondmentImportPlugin_0",
                                    "hr-hdm-formplugin", new Object[0]));


                }
            }

        });


    }
}
