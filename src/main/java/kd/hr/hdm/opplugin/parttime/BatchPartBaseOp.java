/*
 * Adds the header fields and the entry fields (prefixed with entryentity.) that the batch
 * part-time operations read to the set of properties loaded before the operation runs, so that
 * subclasses can read them from the data entities.
 */
package kd.hr.hdm.opplugin.parttime;

import java.util.List;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @Description 批量兼职兼岗bd
 */
public class BatchPartBaseOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The event's key list is changed in place; a key that is not added here cannot be relied
        // on to be loaded onto the header or its entries.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("affaction");
        fieldKeys.add("person");
        fieldKeys.add("primaryemployee");
        fieldKeys.add("primarycmpemp");
        fieldKeys.add("primarydepemp");
        fieldKeys.add("entryentity.primarydepemp");
        fieldKeys.add("entryentity.primarycmpemp");
        fieldKeys.add("entryentity.primaryemployee");
        fieldKeys.add("entryentity.person");
        fieldKeys.add("entryentity.affaction");
        fieldKeys.add("entryentity.ebillno");
        fieldKeys.add("entryentity.effectdate");
        fieldKeys.add("issubmit");
        fieldKeys.add("isexistsworkflow");
        fieldKeys.add("entryentity.entrybillstatus");
        fieldKeys.add("entryentity.entryauditstatus");
        fieldKeys.add("entryentity.parttimestatus");
        fieldKeys.add("entryentity.bjob");
        fieldKeys.add("entryentity.aposition");
        fieldKeys.add("entryentity.astdposition");
    }

}
