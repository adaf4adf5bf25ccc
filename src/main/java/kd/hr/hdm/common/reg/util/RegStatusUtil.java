/*
 * Turns a progress status code into its display name by scanning the progress status constants.
 */
package kd.hr.hdm.common.reg.util;

import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 转正状态（hdm_regprocess.regstatus 与单据 regstatus 同一套编码）
 *
 */
public class RegStatusUtil {

    /**
     * 状态名称，未知状态返回编码本身
     */
    public static String getRegStatusDesc(String regStatus) {
        for (RegBusinessStatusEnum status : RegBusinessStatusEnum.values()) {
            if (status.getCode().equals(regStatus)) {
                return status.getName();
            }
        }
        // For an unknown or null status the input comes back unchanged, so the caller always gets
        // something to display.
        return regStatus;
    }
}
