package kd.hr.hdm.common.transfer.constants;

/**
 * 人事档案类型（filetype）的 id
 *
 */
public class TransferLabRelConstants {

    /**
     * 员工档案
     */
    public static final Long FILE_TYPE_EMP = 4010L;
}
