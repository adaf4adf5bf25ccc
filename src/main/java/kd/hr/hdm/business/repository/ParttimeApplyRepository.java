/*
 * Loads and saves part-time apply bills through one shared helper. When the object passed to the
 * single-object update is a batch part-time bill, each of its entry rows is mapped onto the apply
 * bill that has the same id: that bill is loaded, or created empty if it cannot be found. The
 * mapped fields are copied across, and all the resulting bills are saved in one batch update.
 */
package kd.hr.hdm.business.repository;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 兼职申请单（hdm_parttimeapplybill）数据访问
 */
public class ParttimeApplyRepository {

    private static final ParttimeApplyRepository INSTANCE = new ParttimeApplyRepository();

    /**
     * 批量兼职单实体，其分录行即兼职申请单
     */
    private static final String BATCH_ENTITY = "hdm_parttimebatchbill";

    /**
     * 批量兼职单分录字段 -> 兼职申请单字段
     */
    private static final Map<String, String> ENTRY_FIELDS = new LinkedHashMap<>();

    static {
        // The batch entry keeps the status fields under prefixed names, so entrybillstatus goes to
        // billstatus and entryauditstatus goes to auditstatus.
        ENTRY_FIELDS.put("entrybillstatus", "billstatus");
        ENTRY_FIELDS.put("entryauditstatus", "auditstatus");
        // These six fields have the same name on both entities.
        for (String field : new String[]{"parttimestatus", "aadminorg", "affiliateadminorg", "aposition",
                "astdposition", "bjob"}) {
            ENTRY_FIELDS.put(field, field);
        }
    }

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_parttimeapplybill");

    public static ParttimeApplyRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] load(QFilter[] filters) {
        return helper.loadDynamicObjectArray(filters);
    }

    public void update(DynamicObject[] bills) {
        helper.update(bills);
    }

    /**
     * 保存一张兼职申请单；传入批量兼职单时，把各分录行的状态与任职信息写回对应的兼职申请单
     */
    public void update(DynamicObject bill) {
        // Any entity other than the batch bill is saved as it is, wrapped in a one-element array.
        if (!BATCH_ENTITY.equals(bill.getDynamicObjectType().getName())) {
            update(new DynamicObject[]{bill});
            return;
        }
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        DynamicObject[] partBills = new DynamicObject[entries.size()];
        for (int i = 0; i < partBills.length; i++) {
            DynamicObject entry = entries.get(i);
            // The entry's primary key is used as the id of the apply bill.
            DynamicObject partBill = helper.loadSingle(entry.getPkValue());
            if (partBill == null) {
                // If no stored bill is found, an empty object of the apply-bill type is created
                // with the entry's id, so that the entry is still written back.
                partBill = helper.generateEmptyDynamicObject();
                partBill.set("id", entry.getPkValue());
            }
            for (Map.Entry<String, String> field : ENTRY_FIELDS.entrySet()) {
                // Each mapped field overwrites the value on the apply bill, including null values
                // from the entry.
                partBill.set(field.getValue(), entry.get(field.getKey()));
            }
            partBills[i] = partBill;
        }
        // All entries are saved in one call, in the same order as the entry rows.
        update(partBills);
    }
}
