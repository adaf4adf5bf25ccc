package kd.hr.hdm.common.reg.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 转正进度状态（hdm_regprocess.regstatus）
 *
 */
public class RegStatusUtil {

    /**
     * 问询、考评在这些状态下终止
     */
    private static final Map<String, String> FINISHED_STATUS_DESC = new HashMap<>(2);

    static {
        FINISHED_STATUS_DESC.put("1040", "已转正");
        FINISHED_STATUS_DESC.put("1050", "不予转正");
    }

    /**
     * 状态名称，未知状态返回编码本身
     */
    public static String getRegStatusDesc(String regStatus) {
        return FINISHED_STATUS_DESC.getOrDefault(regStatus, regStatus);
    }
}
