/*
 * Shared parent of the batch registration bill operations. It makes the framework load the entry
 * row fields and the header issubmit flag that subclasses read and set, so a subclass that touches
 * a new entry field must add its key here.
 */
package kd.hr.hdm.opplugin.web.reg;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * 批量入转调离单据的插件的超类
 */
public class BatchRegBillBaseOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();

        fieldKeys.add("entryentity.entrybillstatus");
        fieldKeys.add("entryentity.entryauditstatus");
        fieldKeys.add("entryentity.submittime");
        fieldKeys.add("entryentity.regstatus");
        fieldKeys.add("entryentity.bemployee");
        fieldKeys.add("entryentity.person");
        fieldKeys.add("entryentity.regbilltype");
        fieldKeys.add("entryentity.preactualdate");
        fieldKeys.add("entryentity.isdirectregular");
        fieldKeys.add("entryentity.regcomment");
        fieldKeys.add("entryentity.regcategory");
        fieldKeys.add("entryentity.effectdate");
        fieldKeys.add("entryentity.laborrelstatus");
        fieldKeys.add("issubmit");

    }
}
