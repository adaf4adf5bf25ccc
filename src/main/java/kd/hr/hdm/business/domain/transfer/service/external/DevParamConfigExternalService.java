/*
 * Shared wrapper around DevParamConfigServiceHelper. It returns every development parameter row of
 * one application with the requested fields, with no filtering or caching here.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.DevParamConfigServiceHelper;

/**
 * 开发参数配置（外部服务）
 *
 */
public class DevParamConfigExternalService {

    private static final DevParamConfigExternalService INSTANCE = new DevParamConfigExternalService();

    public static DevParamConfigExternalService getInstance() {
        return INSTANCE;
    }

    /**
     * 某应用的全部开发参数
     */
    public DynamicObject[] listDevParamConfigByAppNumber(String selectFields, String appNumber) {
        return DevParamConfigServiceHelper.queryByApp(selectFields, appNumber);
    }
}
