package kd.hr.hdm.common.transfer.util;

/**
 * 调动单页面与后台重新查询单据时用的字段
 *
 */
public class TransferPageHelperUtil {

    /**
     * 重新读取调动单的字段
     */
    public static final String QUERYFIELD = "id,billno,person,bemployee,bdepemp,aorg,acompany,arealityorg,"
            + "arealityposition,arealityjob,realitydate,transferdate,transferstatus,billstatus,auditstatus";
}
