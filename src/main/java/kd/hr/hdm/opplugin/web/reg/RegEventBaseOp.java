/*
 * Declares the bill fields that registration event operations must load, so subclasses such as
 * RegEventOp can read these properties and pass them to the registration services.
 */
package kd.hr.hdm.opplugin.web.reg;

import java.util.Arrays;
import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class RegEventBaseOp  extends AbstractOperationServicePlugIn {

    /**
     * 描述：添加操作需要加载的字段
     *
     * @param e
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Appends to the platform's key list rather than replacing it. The keys match the field
        // list that RegEventOp reads back after the transaction, plus postponeaskresult.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.addAll(Arrays.asList("bemployee",
                "person",
                "cmpemp",
                "billno",
                "ermanfile",
                "effectdate",
                "affaction",
                "preactualdate",
                "laborrelstatus",
                "laborreltype",
                "entrydate",
                "regbilltype",
                "regcategory",
                "regcomment",
                "org",
                "postponedate",
                "probation",
                "probationex",
                "probationunit",
                "termreason",
                "termdate",
                "termuser",
                "preactualdate",
                //更新同步状态/登记状态需要加字段
                "regstatus",
                "syncstatus",
                "isexistsworkflow",
                "modifytime",
                "billstatus",
                "auditstatus",
                "postponeaskresult"));
    }
}
