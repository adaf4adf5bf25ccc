// Stand-in for the HR base platform's kd.hr.hbp.opplugin.web.HRDataBaseOp: the HR operation plug-in base.
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class HRDataBaseOp extends AbstractOperationServicePlugIn {
}
