/*
 * Before the save transaction writes the batch part-time bill, fills derived fields on each
 * part-time entry of the first data entity. It sets the HR business unit from the entry's admin
 * org and, for post-type entries, the work role. It asks a leader-rule service for direct
 * superiors and resolves the job version that is valid on the effective date. It copies the job of
 * a standard position and mirrors the admin org into the affiliate admin org. Last, it converts
 * version ids to business-object ids for entries that take effect today or later. The steps write
 * into the same entry objects, so their order matters.
 */
package kd.hr.hdm.opplugin.parttime;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hdm.business.domain.parttime.external.IParttimeAdminOrgExternalService;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.parttime.service.impl.helper.DirectLeaderHelper;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.common.util.HRServiceUtil;
import kd.hr.hdm.opplugin.parttime.validator.BatchPartSaveValidator;

import org.apache.commons.lang3.time.StopWatch;

/**
 * @Description 兼职兼岗保存
 */
public class BatchPartSaveOp extends BatchPartBaseOp {

    private static final Log LOGGER = LogFactory.getLog(BatchPartSaveOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The validator is registered here, so it runs before beginOperationTransaction fills any
        // of the derived fields.
        args.addValidator(new BatchPartSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // 设置上级
        // 设置归口管理部门
        // 设置vid->boid
        DynamicObject[] batchParttimeBills = args.getDataEntities();

        // 取出子单据数据
        DynamicObjectCollection entryentity = batchParttimeBills[0].getDynamicObjectCollection("entryentity");
        // The array holds the entry objects of the first data entity's entryentity collection
        // itself, so every setter below writes straight into the batch bill's entries.
        DynamicObject[] parttimeBills = new DynamicObject[entryentity.size()];
        entryentity.toArray(parttimeBills);

        // The HR business unit is looked up once per distinct admin org rather than once per
        // entry.
        setCompany(parttimeBills);

        // 设置工作角色
        setWorkRoleId(parttimeBills);

        // A failure here is caught and logged inside the method, so the later steps still run
        // without superiors.
        setSuperiorByInvokeInf(parttimeBills);

        // 设置岗位对应的任职资格
        setHisJobByPosition(parttimeBills);
        StopWatch stopWatch = new StopWatch("setJobByStdPosition AffiliateAdminOrg");
        stopWatch.start();
        // Standard-position entries ("0") get their job here, while post entries ("1") got theirs
        // from setHisJobByPosition above, so neither step overwrites the other.
        Arrays.stream(parttimeBills).forEach(dynamicObject -> {
            // 标准岗位，取岗位对应的职务
            setJobByStdPosition(dynamicObject);
            setAffiliateAdminOrg(dynamicObject);
        });
        stopWatch.stop();
        LOGGER.info("setJobByStdPosition AffiliateAdminOrg finish ,cost time :{}", stopWatch.getNanoTime());
        // This step runs last, so the conversion sees the final values of every field set above.
        changeVidToBoId(parttimeBills);
    }

    private void setWorkRoleId(DynamicObject[] dataEntities) {
        for (DynamicObject dynamicObject : dataEntities) {
            String positionType = dynamicObject.getString("apositiontype");
            // "1" marks a post-based part-time entry; the work role is taken from the role
            // configured on the selected position.
            if ("1".equals(positionType)) {
                // 岗位兼职才设置
                long roleId = dynamicObject.getLong("aposition.workrole.id");
                dynamicObject.set("aworkrole_id", roleId);
            }
        }
    }

    /**
     * 获取直接上级
     *
     * @param dataEntities
     */
    private void setSuperiorByInvokeInf(DynamicObject[] dataEntities) {
        try {
            StopWatch stopWatch = new StopWatch("setSuperiorByInvokeInf");
            stopWatch.start();
            // One fresh id is generated per entry. The ids are never saved; they only serve as
            // keys that pair each entry with its rows in the leader service's reply.
            long[] personIdArr = ORM.create().genLongIds("hrpi_person", dataEntities.length);
            // An AtomicInteger is used because the lambda cannot change a plain local counter. It
            // hands out personIdArr[0], [1], ... in entry order.
            AtomicInteger i = new AtomicInteger();
            Map<DynamicObject, Long> dynVsIdMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
            Arrays.stream(dataEntities).forEach(entity -> {
                dynVsIdMap.put(entity, personIdArr[i.getAndIncrement()]);
            });

            List<Map<String, Object>> infInParamList = DirectLeaderHelper.buildParamMap(dataEntities, dynVsIdMap);
            Map<Long, List<Map<String, Object>>> idVsLeaderListMap =
                IParttimeBillService.getInstance().getLeaderByRuleFromHRPI(infInParamList);

            // If the service returns nothing at all, no entry's superior field is touched.
            if (!CollectionUtils.isEmpty(idVsLeaderListMap)) {
                for (DynamicObject dataEntity : dataEntities) {
                    Long dummyId = dynVsIdMap.get(dataEntity);
                    // An entry without leader rows gets an empty list, and setSuperior then leaves
                    // its existing asuperior value as it is.
                    List<Map<String, Object>> leaderList = idVsLeaderListMap.getOrDefault(dummyId,
                        Lists.newArrayListWithExpectedSize(0));
                    // Rows without a person.id are dropped. For example, rows with person.id 5,
                    // null and 7 yield [5, 7].
                    List<Object> personIdList = leaderList.stream().filter(map -> Objects.nonNull(map.get("person.id")))
                        .map(map -> map.get("person.id")).collect(Collectors.toList());
                    this.setSuperior(dataEntity, personIdList);
                }
            }
            stopWatch.stop();
            LOGGER.info("setSuperiorByPosition finish ,cost time :{}", stopWatch.getNanoTime());
        } catch (Exception exception) {
            LOGGER.error("获取直接上级失败：", exception);
        }
    }

    /**
     * 设置vid->boid
     *
     * @param dataEntities
     */
    private void changeVidToBoId(DynamicObject[] dataEntities) {
        StopWatch stopWatch = new StopWatch("changeVidToBoId");
        stopWatch.start();
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            Date effectDate = dataEntity.getDate("effectdate");
            // 生效日期为当天或之后才转换
            if (effectDate.after(new Date()) || DateUtils.isSameDay(effectDate, new Date())) {
                IParttimeBillService.getInstance().changeToBoId(dataEntity);
            }
        });
        stopWatch.stop();
        LOGGER.info("changeVidToBoId finish ,cost time :{}", stopWatch.getNanoTime());
    }

    private void setAffiliateAdminOrg(DynamicObject dataEntity) {
        DynamicObject adminOrg = dataEntity.getDynamicObject("aadminorg");
        Long adminOrgId = HRDyObjectPropUtil.getId(adminOrg);
        // A zero id is stored as null rather than 0, so the affiliate admin org stays empty when
        // no admin org id is found.
        dataEntity.set("affiliateadminorg_id", adminOrgId == 0L ? null : adminOrgId);
    }

    private Map<Long, Map<String, Long>> getHrBu(List<Long> adminOrgIdList) {
        StopWatch stopWatch = new StopWatch("getHrBu");
        stopWatch.start();
        List<Map<String, Long>> list = HRServiceUtil.getHrBuByBusinessType(adminOrgIdList);
        // The map goes from admin org id to its whole result row. If two rows share an adminOrgId,
        // the later one replaces the earlier one.
        Map<Long, Map<String, Long>> hrBuMap = new HashMap<>(list.size());
        if (!ObjectUtils.isEmpty(list)) {
            for (Map<String, Long> map : list) {
                Long adminOrgId = map.get("adminOrgId");
                hrBuMap.put(adminOrgId, map);
            }
        }
        stopWatch.stop();
        LOGGER.info("getHrBu finish ,cost time :{}", stopWatch.getNanoTime());
        return hrBuMap;
    }

    private void setCompany(DynamicObject[] dataEntities) {
        StopWatch stopWatch = new StopWatch("setCompany");
        stopWatch.start();
        // distinct() makes each admin org appear once in the query. For example, entries under
        // orgs 10, 10 and 20 send [10, 20].
        List<Long> adminOrgIdList = Arrays.stream(dataEntities).map(dynamicObject -> {
            DynamicObject adminOrg = dynamicObject.getDynamicObject("aadminorg");
            return HRDyObjectPropUtil.getId(adminOrg);
        }).distinct().collect(Collectors.toList());

        Map<Long, Map<String, Long>> hrBuMap = getHrBu(adminOrgIdList);
        Arrays.stream(dataEntities).forEach(dynamicObject -> {
            DynamicObject adminOrg = dynamicObject.getDynamicObject("aadminorg");
            long adminOrgId = HRDyObjectPropUtil.getId(adminOrg);

            Map<String, Long> hrBu = hrBuMap.get(adminOrgId);
            // An admin org with no HR business unit in the result leaves that entry's hrbu_id
            // unchanged.
            if (hrBu != null) {
                dynamicObject.set("hrbu_id", hrBu.get("hrBuId"));
            }
        });
        stopWatch.stop();
        LOGGER.info("setCompany finish ,cost time :{}", stopWatch.getNanoTime());
    }

    /**
     * 标准岗位，需要回写职务
     *
     * @param dataEntity
     */
    private void setJobByStdPosition(DynamicObject dataEntity) {
        String positionType = dataEntity.getString("apositiontype");
        switch (positionType) {
            // For a standard position the job is read from the standard position's own job
            // reference.
            case "0":
                DynamicObject stdPositionObject = dataEntity.getDynamicObject("astdposition");
                long jobId = stdPositionObject.getLong("job.id");
                dataEntity.set("bjob_id", jobId);
                break;
            default:
                break;
        }
    }

    private void setHisJobByPosition(DynamicObject[] dataEntities) {
        // 组装数据，查询岗位的职务历史版本数据
        StopWatch stopWatch = new StopWatch("setHisJobByPosition");
        stopWatch.start();
        List<DynamicObject> aPositionDynamicObjectList = new ArrayList<>();
        // The map goes from a job id to the effective dates that need a version. For example, two
        // post entries whose positions share job 100, dated D1 and D2, give {100: [D1, D2]}.
        Map<Long, List<Date>> queryHisJobParams = new HashMap<>();
        for (DynamicObject dataEntity : dataEntities) {
            String positionType = dataEntity.getString("apositiontype");
            if ("1".equals(positionType)) {
                // 岗位兼职才设置
                aPositionDynamicObjectList.add(dataEntity);
                Date effectDate = dataEntity.getDate("effectdate");
                DynamicObject dynamicObject = dataEntity.getDynamicObject("aposition");
                long jobId = dynamicObject.getLong("job.id");
                // A position without a job adds nothing to the query. Its entry is still in
                // aPositionDynamicObjectList but finds no map later and is skipped.
                if (jobId != 0L) {
                    List<Date> dateList = queryHisJobParams.computeIfAbsent(jobId, list -> new ArrayList<>());
                    dateList.add(effectDate);
                }
            }
        }
        // When there are no post entries with a job, the external service is not called.
        if (queryHisJobParams.size() < 1) {
            return;
        }
        Map<String, Object> result = IParttimeAdminOrgExternalService.getInstance().selectJobHisVersionInfo(queryHisJobParams);
        // A missing reply or missing data only logs an error, and bjob_id keeps whatever value it
        // had.
        if (result == null || result.get("data") == null) {
            LOGGER.error("IHBJMHisVerService selectJobHisVersionInfo result exception");
            return;
        }

        List<Map<String, Object>> dataList = (List<Map<String, Object>>)result.get("data");
        // 职务boId -> 查询日期 -> 历史版本id
        Map<Long, Map<Date, Long>> jobBoIdMap = new HashMap<>();
        for (Map<String, Object> map : dataList) {
            Long boid = (Long)map.get("boId");
            Date searchTime = (Date)map.get("searchTime");
            Long jobId = (Long)map.get("id");
            Map<Date, Long> jobIdMap = jobBoIdMap.computeIfAbsent(boid, list -> new HashMap<>());
            jobIdMap.put(searchTime, jobId);
        }
        for (DynamicObject dynamicObject : aPositionDynamicObjectList) {
            Date effectDate = dynamicObject.getDate("effectdate");
            // This reads the same job id as the loop above, so it matches the boId keys built from
            // the query.
            long jobBoId = dynamicObject.getLong("aposition.job.id");
            Map<Date, Long> jobIdMap = jobBoIdMap.get(jobBoId);
            if(jobIdMap == null){
                continue;
            }
            // If no version came back for this exact effective date, jobId is null and bjob_id is
            // cleared.
            Long jobId = jobIdMap.get(effectDate);
            dynamicObject.set("bjob_id", jobId);
        }
        stopWatch.stop();
        LOGGER.info("setHisJobByPosition finish ,cost time :{}", stopWatch.getNanoTime());

    }

    /**
     * 岗位兼职，取岗位对应的职务
     *
     * @param dataEntities
     */
    private void setJobByPosition(DynamicObject[] dataEntities) {
        List<Long> positionVidList = Arrays.stream(dataEntities).filter(dataEntity -> {
            String positionType = dataEntity.getString("apositiontype");
            if ("1".equals(positionType)) {
                return true;
            }
            return false;
        }).map(dataEntity -> dataEntity.getLong("aposition.id")).collect(Collectors.toList());
        if (positionVidList.size() < 1) {
            return;
        }
        Map<String, Object> positionHisMap = IParttimeAdminOrgExternalService.getInstance().invokeQueryPositionHisByVid(positionVidList);
        Object data = positionHisMap.get("data");
        if (data == null) {
            return;
        }
        List<Map<String, Object>> hisDataList = (List<Map<String, Object>>)((Map)data).get("hisdata");
        if (hisDataList == null || hisDataList.size() < 1) {
            return;
        }

        Map<Long, Long> hisJobMap = new HashMap<>(hisDataList.size());
        for (Map<String, Object> map : hisDataList) {
            Long positionVid = (Long)map.get("id");
            Long jobVid = (Long)map.get("jobVid");
            hisJobMap.put(positionVid, jobVid);
        }

        for (DynamicObject dynamicObject : dataEntities) {
            String positionType = dynamicObject.getString("apositiontype");
            if ("1".equals(positionType)) {
                long positionVid = dynamicObject.getLong("aposition.id");
                dynamicObject.set("bjob", hisJobMap.get(positionVid));
            }
        }
    }

    private void setSuperiorByPosition(DynamicObject[] dataEntities) {
    }

    /**
     * 调用人员接口获取上级
     *
     * @param dataEntities
     */
    private void setSuperiorStdPosition(DynamicObject[] dataEntities) {
        StopWatch stopWatch = new StopWatch("setSuperiorStdPosition");
        stopWatch.start();
        List<Long> orgIdList = new ArrayList<>(dataEntities.length);
        List<DynamicObject> positionDynamicObjectList = new ArrayList<>(dataEntities.length);
        for (DynamicObject dynamicObject : dataEntities) {
            String positionType = dynamicObject.getString("apositiontype");
            if ("0".equals(positionType)) {
                long adminOrgId = dynamicObject.getLong("aadminorg.id");
                orgIdList.add(adminOrgId);
                positionDynamicObjectList.add(dynamicObject);
            }
        }

        if (orgIdList.size() > 0) {

            List<Map<String, Object>> list =
                PersonExternalService.getInstance().invokeGetMainChargeInfoByOrg(
                    orgIdList.stream().distinct().collect(Collectors.toList()));
            if (list == null || list.size() < 1) {
                return;
            }
            Map<Long, List<Long>> superiorMap = new HashMap<>(list.size());
            for (Map<String, Object> map : list) {
                Long adminorg = (Long)map.get("adminorg");
                Long personId = (Long)map.get("person");
                List<Long> superiorList = superiorMap.computeIfAbsent(adminorg, value -> new ArrayList<>());
                superiorList.add(personId);
            }

            for (DynamicObject dynamicObject : positionDynamicObjectList) {
                String positionType = dynamicObject.getString("apositiontype");
                if ("0".equals(positionType)) {
                    long adminOrgId = dynamicObject.getLong("aadminorg.id");
                    List<Long> superiorList = superiorMap.get(adminOrgId);
                    if (superiorList != null && superiorList.size() > 0) {
                        setSuperior(dynamicObject, superiorList);
                    }
                }
            }
        }
        stopWatch.stop();
        LOGGER.info("setSuperiorStdPosition finish ,cost time :{}", stopWatch.getNanoTime());
    }

    /**
     * Builds a fresh collection of rows with the row type of the entry's own asuperior collection.
     * Each row holds one superior id in fbasedataid_id, in list order.
     */
    private void setSuperior(DynamicObject dyn, List superiorList) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        DynamicObjectType dynamicObjectType = dyn.getDynamicObjectCollection("asuperior").getDynamicObjectType();
        for (Object superiorId : superiorList) {
            DynamicObject superiorObject = new DynamicObject(dynamicObjectType);
            superiorObject.set("fbasedataid_id", superiorId);
            collection.add(superiorObject);
        }
        // With an empty list the field is not replaced, so an entry keeps any superiors it already
        // had.
        if (collection.size() > 0) {
            dyn.set("asuperior", collection);
        }
    }
}
