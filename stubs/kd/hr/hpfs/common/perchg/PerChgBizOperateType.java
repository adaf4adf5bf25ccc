// Stand-in for the HR platform's kd.hr.hpfs.common.perchg.PerChgBizOperateType: what a person-change request asks.
package kd.hr.hpfs.common.perchg;

public enum PerChgBizOperateType {

    /** schedule a new person change */
    CHGOPERATION_ADDNEW,

    /** discard the scheduled person change */
    CHGOPERATION_DISCARDSCHEDULE
}
