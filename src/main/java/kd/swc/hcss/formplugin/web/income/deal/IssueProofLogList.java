/*
 * Limits and drives a list of income proof issue log rows. setFilter keeps only logs whose linked
 * income proof bill id is in the list the service returns, unless the form was opened with the
 * custom param isSelect set to true. The F7 pickers in the filter panel for print template,
 * organization and income template are narrowed: print templates to those bound to
 * hcss_incomeproofhandle, and organization and income template by the permitted-organization
 * result from the service. Clicking the bill number link opens the linked bill read-only instead
 * of running the default link action.
 */
package kd.swc.hcss.formplugin.web.income.deal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.formplugin.web.AbstractHcssListPlugin;

/**
 * @Description 收入证明开具记录列表插件
 */
public class IssueProofLogList extends AbstractHcssListPlugin implements IncomeProofCommon {

    private IncomeProofBillService incomeProofBillService = DomainFactory.getInstance(IncomeProofBillService.class);

    public void setFilter(SetFilterEvent e) {
        // A missing isSelect param counts as false, so the bill filter applies by default and is
        // skipped only when the caller passes true.
        Boolean isSelect = (Boolean) getView().getFormShowParameter().getCustomParam("isSelect");
        if (isSelect != null && isSelect) {
            return;
        }
        e.addCustomQFilter(new QFilter("incomeproofbill", "in", incomeProofBillService.getIncomeProofBillIdListByFilter()));
    }

    /**
     * 参数过滤.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // The base class filters go in first, and the branches below append to the same list that
        // the picker query uses.
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        List<QFilter> filters = args.getQfilters();
        if ("incomeproofbill.printtpl.name".equals(fieldName)) {
            // 过滤出打印单据的收入证明业务对象
            filters.add(new QFilter("formid.number", "=", "hcss_incomeproofhandle"));
        } else if ("incomeproofbill.org.name".equals(fieldName)) {
            // 过滤有权限的组织
            Tuple<Boolean, List<Long>> tuple = incomeProofBillService.getIncomeProofHandleDataPermOrgList("hcss_issueprooflog", "47150e89000000ac");
            // When item1 is true, the organization picker is left unfiltered; otherwise it offers
            // only the organization ids in item2.
            if (!tuple.item1) {
                filters.add(new QFilter("id", "in", tuple.item2));
            }
        } else if ("incomeproofbill.incometpl.name".equals(fieldName)) {
            // 过滤有权限的组织
            Tuple<Boolean, List<Long>> tuple = incomeProofBillService.getIncomeProofHandleDataPermOrgList("hcss_issueprooflog", "47150e89000000ac");
            // This uses the same permission lookup as the organization branch, but matches it
            // against each template's org.id, so only templates of permitted organizations are
            // offered.
            if (!tuple.item1) {
                filters.add(new QFilter("org.id", "in", tuple.item2));
            }
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String colKey = args.getFieldName();
        if ("incomeproofbill_billno".equals(colKey)) {
            // Cancelling suppresses the platform's own hyperlink handling, so only the bill form
            // built below opens.
            args.setCancel(true);
            IViewHandle handle = this.getViewHandle(HandleTypeEnum.FORM_HANDLE);
            // 以查看状态打开收入证明单据
            BillShowParameter parameter = new BillShowParameter();
            BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
            // The focused row's primary key is the issue log id, and the service maps it to the
            // income proof bill that the log belongs to.
            Long billId = incomeProofBillService.getBillIdByIssueLogId((Long) billList.getFocusRowPkId());
            parameter.setPkId(billId);
            parameter.setStatus(OperationStatus.VIEW);
            Map<String, Object> customParam = new HashMap<>(16);
            // The parameter goes to the form handle with the target form id, a main new tab and an
            // empty custom param map, and the same parameter is then shown by this view.
            handle.showForm(parameter, "hcss_incomeproofhandle", ShowType.MainNewTabPage, null, customParam);
            getView().showForm(parameter);
        }
    }
}
