/*
 * Reads a boolean switch from the developer parameter configs of the hdm application.
 */
package kd.hr.hdm.business.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.external.DevParamConfigExternalService;

/**
 * 人员异动模板相关的开关
 *
 */
public class HPFSTemplatePropertyHandler {

    /**
     * 是否启用新的异动原因范围：hdm 的开发参数 key 的值为 true 时启用
     */
    public static boolean isNewChgAction(String key) {
        DynamicObject[] configs = DevParamConfigExternalService.getInstance()
                .listDevParamConfigByAppNumber("businesskey,businessvalue", "hdm");
        for (DynamicObject config : configs) {
            // The first config whose key matches decides. Boolean.parseBoolean makes any value
            // other than "true" (ignoring case) false, and having no matching key also gives
            // false.
            if (key.equals(config.getString("businesskey"))) {
                return Boolean.parseBoolean(config.getString("businessvalue"));
            }
        }
        return false;
    }
}
