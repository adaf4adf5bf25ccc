/*
 * Declares the fields loaded on each record for transfer workflow operations. These cover the
 * workflow and status flags, the person and employee references, and the before- and
 * after-transfer company, department, position and job fields. It also adds every field the
 * staffing service maps through getMapFieldSet.
 */
package kd.hr.hdm.opplugin.transfer.mytransfer;

import java.util.List;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;

/**
 * 调动档案--流程操作基类
 *
 */
public class MyTransferWfBaseOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("originator");
        fieldKeys.add("transferstatus");
        fieldKeys.add("transferstage");
        fieldKeys.add("transferinstatus");
        fieldKeys.add("transferoutstatus");
        fieldKeys.add("workflowflag");
        fieldKeys.add("issubmit");
        fieldKeys.add("billstatus");

        fieldKeys.add("person");
        fieldKeys.add("bdepemp");

        fieldKeys.add("bcompany");
        fieldKeys.add("borg");
        fieldKeys.add("aplancompany");
        fieldKeys.add("aplanorg");

        fieldKeys.add("acompany");
        fieldKeys.add("aorg");
        fieldKeys.add("arealityorg");
        fieldKeys.add("arealitycompany");

        fieldKeys.add("baffiliateorg");
        fieldKeys.add("aaffiliateorg");

        fieldKeys.add("person");
        fieldKeys.add("arealityposition");
        fieldKeys.add("arealityjob");
        fieldKeys.add("laborreltype");
        fieldKeys.add("bjob");
        fieldKeys.add("bposition");
        fieldKeys.add("borg");
        fieldKeys.add("realitydate");

        fieldKeys.add("org");
        fieldKeys.add("bemployee");

        fieldKeys.add("postpattern");
        fieldKeys.add("affaction");
        fieldKeys.add("bmanagescope");

        fieldKeys.add("auditstatus");

        fieldKeys.add("aposition");
        fieldKeys.add("aevaluationjob");

        // The staffing service's mapped field set is appended last, so a field it needs is loaded
        // even when the fixed list above does not name it.
        fieldKeys.addAll(TransferStaffService.getInstance().getMapFieldSet());
    }
}
