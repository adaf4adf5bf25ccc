/*
 * Pins down which fields isMvpFieldChanged compares between a batch entry and its stored transfer
 * bill. Rows are built in memory with only org, position, job and date set, so no store or fixture
 * is involved.
 */
package kd.hr.hdm.opplugin.transfer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.domain.transfer.service.IBatchTransferValidatorService;

public class BatchTransferRuleTest {

    /**
     * Builds a bill row with just the compared fields; job 0 and a null date are valid inputs
     * here.
     */
    private static DynamicObject row(long org, long position, long job, Date date) {
        DynamicObject row = new DynamicObject("hdm_transferbill");
        row.set("arealityorg_id", org);
        row.set("arealityposition_id", position);
        row.set("arealityjob_id", job);
        row.set("realitydate", date);
        return row;
    }

    private static boolean changed(DynamicObject entry, DynamicObject stored) {
        return IBatchTransferValidatorService.getInstance().isMvpFieldChanged(entry, stored);
    }

    @Test
    public void onlyTheOrgPositionJobOrDayOfTheTransferCountAsAChange() {
        // The stored date is truncated to the day. A now on the same day counts as equal, and a
        // different aorg_id is ignored.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        DynamicObject stored = row(2012, 3003, 0, today);
        DynamicObject same = row(2012, 3003, 0, new Date());
        same.set("aorg_id", 2011L);
        assertFalse(changed(same, stored));
        assertTrue(changed(row(2011, 3003, 0, today), stored));
        assertTrue(changed(row(2012, 3002, 0, today), stored));
        assertTrue(changed(row(2012, 3003, 3101, today), stored));
        // One day later, today plus 86400000 ms, counts as a change.
        assertTrue(changed(row(2012, 3003, 0, new Date(today.getTime() + 86400000L)), stored));
        // A null date against a set one is a change, while null against null is not.
        assertTrue(changed(row(2012, 3003, 0, null), stored));
        assertFalse(changed(row(2012, 3003, 0, null), row(2012, 3003, 0, null)));
    }
}
