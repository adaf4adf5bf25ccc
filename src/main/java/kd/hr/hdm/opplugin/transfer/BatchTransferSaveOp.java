/*
 * Save operation for batch transfer bills that fills default values on every entry and then works
 * out each entry's direct superiors. beginOperationTransaction sets status and source fields on
 * each entry, copies the header org into amainorg, and hands the entries to
 * setSuperiorByInvokeInf. That method gives each entry a freshly generated placeholder person id
 * and builds one parameter map per entry with buildParamMap and judgePersonTagForSuperior. It then
 * asks IParttimeBillService for leaders keyed by those placeholder ids and writes the returned
 * person ids into arealitysuperior. Any exception while working out superiors is logged and
 * swallowed, so the save still goes ahead without them.
 */
package kd.hr.hdm.opplugin.transfer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.common.parttime.enums.PosTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 批量调动保存
 *
 */
public class BatchTransferSaveOp extends HRDataBaseOp {

    /**日志*/
    private static final Log LOGGER = LogFactory.getLog(BatchTransferSaveOp.class);


    /**
     * 预置字段值
     *
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // aposition is loaded because buildParamMap and judgePersonTagForSuperior later read its
        // workrole and isleader values.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("entryentity.bjob");
        fieldKeys.add("entryentity.aposition");
        fieldKeys.add("entryentity.astdposition");
    }

    /**设置分录默认字段值*/
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Null header bills are skipped; for the others, the defaults overwrite whatever values
        // the entries already hold.
        for (DynamicObject batchTransferBill : dataEntities) {
            if (null == batchTransferBill) {
                continue;
            }

            DynamicObjectCollection transferBillCollection = batchTransferBill.getDynamicObjectCollection("entryentity");
            for (DynamicObject transferBill : transferBillCollection) {
                transferBill.set("entryauditstatus", "A");
                transferBill.set("entrybillstatus", "A");
                transferBill.set("aempgroup", 1010L);
                transferBill.set("transferstatus", TransferStatusEnum.TO_TRANSFER.getStatus());
                transferBill.set("transfereffectstatus", "0");
                // amainorg takes the header's org object as it is, so all entries of one header
                // share the same main org.
                transferBill.set("amainorg", batchTransferBill.get("org"));
                transferBill.set("originator", "0");
                transferBill.set("transferstage", "0");
            }
            // The collection is copied into an array sized to its row count because the superior
            // lookup works on arrays.
            DynamicObject[] transferBills = new DynamicObject[transferBillCollection.size()];
            transferBillCollection.toArray(transferBills);

            // 生成默认直接上级信息
            this.setSuperiorByInvokeInf(transferBills);
        }
    }

    /**
     * 通过接口计算直接上级
     * @param dataEntities
     */
    private void setSuperiorByInvokeInf(DynamicObject[] dataEntities) {
        try {
            StopWatch stopWatch = new StopWatch("setSuperiorByInvokeInf");
            stopWatch.start();

            //用于模拟责任人的虚拟人员ID数组
            long[] personIdArr = ORM.create().genLongIds("hrpi_person", dataEntities.length);
            // An AtomicInteger is used as the index because a lambda can only capture effectively
            // final variables.
            AtomicInteger i = new AtomicInteger();

            Map<DynamicObject, Long> dynVsIdMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
            //虚拟id与真实单据对象进行绑定之后用于后续赋值
            Arrays.stream(dataEntities).forEach(dataEntity -> {
                dynVsIdMap.put(dataEntity, personIdArr[i.getAndIncrement()]);
            });

            List<Map<String, Object>> infInParamList = this.buildParamMap(dataEntities, dynVsIdMap);
            //用于存储模拟人员与直接上级集合映射关系
            final Map<Long, List<Map<String, Object>>> idVsLeaderListMap = IParttimeBillService.getInstance().getLeaderByRuleFromHRPI(infInParamList);
            // If the service returns no leaders at all, no entry's arealitysuperior is touched.
            if (!CollectionUtils.isEmpty(idVsLeaderListMap)) {
                for (DynamicObject dataEntity : dataEntities) {
                    Long dummyId = dynVsIdMap.get(dataEntity);
                    // An entry whose placeholder id is missing from the answer gets an empty list,
                    // and leader maps without person.id are dropped, so setSuperior may receive no
                    // ids.
                    List<Map<String, Object>> leaderList = idVsLeaderListMap.getOrDefault(dummyId, Lists.newArrayListWithExpectedSize(0));
                    List<Object> personIdList = leaderList.stream().filter(map -> Objects.nonNull(map.get("person.id"))).map(map -> map.get("person.id")).collect(Collectors.toList());
                    setSuperior(dataEntity, personIdList);
                }
            }
            stopWatch.stop();
            // The elapsed time is logged in nanoseconds.
            LOGGER.info("setSuperiorByPosition finish ,cost time :{}", stopWatch.getNanoTime());
        } catch (Exception e){
            LOGGER.error("获取直接上级失败：", e);
        }
    }

    /**
     * 赋值直接上级字段
     *
     * @param dyn           单据动态对象
     * @param superiorList 查询出的上级id
     */
    private void setSuperior(DynamicObject dyn, List superiorList) {
        // The new rows use the element type of the existing arealitysuperior collection, and each
        // holds one superior id in fbasedataid_id; an empty id list leaves the current value in
        // place instead of clearing it.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        DynamicObjectType dynamicObjectType = dyn.getDynamicObjectCollection("arealitysuperior")
                .getDynamicObjectType();
        for (Object superiorId : superiorList) {
            DynamicObject superiorObject = new DynamicObject(dynamicObjectType);
            superiorObject.set("fbasedataid_id", superiorId);
            collection.add(superiorObject);
        }
        if (collection.size() > 0) {
            dyn.set("arealitysuperior", collection);
        }

    }

    /**
     * 构建调用接口参数map
     * @param dataEntityArr
     * @param dynVsIdMap
     * @return
     */
    public static List<Map<String, Object>> buildParamMap(DynamicObject[] dataEntityArr, Map<DynamicObject, Long> dynVsIdMap) {
        // Produces one map per entry in array order; the expected size of 1 only sets the list's
        // initial capacity.
        List<Map<String, Object>> paramList = Lists.newArrayListWithExpectedSize(1);
        for (DynamicObject dataEntity : dataEntityArr) {
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
            paramMap.put("person", dynVsIdMap.get(dataEntity));
            paramMap.put("tag", judgePersonTagForSuperior(dataEntity));
            String aPositionType = dataEntity.getString("postpattern");
            paramMap.put("apositiontype", aPositionType);
            DynamicObject adminOrgDyn = dataEntity.getDynamicObject("aorg");
            if (Objects.nonNull(adminOrgDyn)) {
                paramMap.put("org", adminOrgDyn.getLong("id"));
            } else {
                LOGGER.info("DirectLeaderHelper.buildParamMap orgid is null");
                // A missing aorg is sent as org 0 rather than by leaving the key out.
                paramMap.put("org", 0L);
            }
            // role is added only for the POS position type, and only when a position with a
            // workrole is set; otherwise the key is absent.
            if (HRStringUtils.equals(aPositionType, PosTypeEnum.POS.getCode())) {
                DynamicObject positionDy = dataEntity.getDynamicObject("aposition");
                if (positionDy != null) {
                    DynamicObject roleDyn = positionDy.getDynamicObject("workrole");
                    if (Objects.nonNull(roleDyn)) {
                        paramMap.put("role", roleDyn.getLong("id"));
                    }
                }
            }
            // querydate is the current time at the moment each map is built.
            paramMap.put("querydate", new Date());
            paramList.add(paramMap);
        }
        return paramList;
    }

    /**
     * 判断人员计算直接上级时的标签
     *
     * @param dyn
     * @return 负责人岗位为1，其他为2，岗位类型为岗位但未填岗位时为空
     */
    public static String judgePersonTagForSuperior(DynamicObject dyn) {
        // Example: postpattern POS with an aposition whose isleader is 1 gives 1; POS with any
        // other isleader gives 2; POS with no aposition gives an empty string; any other
        // postpattern gives 2.
        String aPositionType = dyn.getString("postpattern");
        if (HRStringUtils.equals(aPositionType, PosTypeEnum.POS.getCode())) {
            DynamicObject positionDyn = dyn.getDynamicObject("aposition");
            if (Objects.nonNull(positionDyn)){
                String isLeader = positionDyn.getString("isleader");
                if (HRStringUtils.equals(isLeader, TAG_MAJOR)) {
                    return TAG_MAJOR;
                }
                return TAG_COMMON;
            }
            return "";

        }
        return TAG_COMMON;
    }

    private static String TAG_NOT_MAJOR = "0";
    /**
     * TAG_MAJOR is both the returned tag and the isleader value that marks a leader position.
     */
    private static String TAG_MAJOR = "1";
    private static String TAG_COMMON = "2";

}
