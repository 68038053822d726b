/*
 * Configures the income proof bill list for both the personal list and the agent list, with each
 * hook branching on the bill form id hcss_agentincomeproofbill. It limits rows by data source and
 * creator, and defaults the applicant filter. It also limits the print template picker in the
 * filter panel to enabled templates, freezes key columns and refreshes after operations that
 * change a bill's state.
 */
package kd.swc.hcss.formplugin.web.income;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcss.business.service.income.IncomeProofTplService;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.formplugin.web.AbstractHcssListPlugin;

/**
 * @Description: 收入证明申请列表
 */
public class IncomeProofBillList extends AbstractHcssListPlugin implements IncomeProofCommon {

    /**
     * 收入证明方案服务
     */
    private IncomeProofTplService incomeProofTplService = DomainFactory.getInstance(IncomeProofTplService.class);

    /**
     * The agent list shows rows whose datasource is 2 (agent application). Any other form id gets
     * only rows created by the current user with datasource 1 (personal application), with both
     * conditions added.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        BillList source = (BillList) e.getSource();
        String billFormId = source.getBillFormId();
        if ("hcss_agentincomeproofbill".equals(billFormId)) {
            //代理申请列表取申请来源为员工代理申请的数据
            e.addCustomQFilter(new QFilter("datasource", "=", "2"));
        } else {
            // 收入证明申请单列表
            // 默认取当前登录人的数据
            e.addCustomQFilter(new QFilter("creator", "=", RequestContext.get().getCurrUserId()));
            // 申请来源为员工个人申请
            e.addCustomQFilter(new QFilter("datasource", "=", "1"));

        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        ListView view = (ListView) this.getView();
        String billFormId = view.getBillFormId();
        if ("hcss_agentincomeproofbill".equals(billFormId)) {
            List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
            commonFilterColumns.forEach(filterColumn -> {
                String fieldName = filterColumn.getFieldName();
                //列表过滤项：申请人默认取当前登录人的
                if ("creator.id".equals(fieldName)) {
                    // setDefaultValue is given text, so the current user id is concatenated with
                    // an empty string.
                    filterColumn.setDefaultValue(RequestContext.get().getCurrUserId() + "");
                }
            });
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        List<QFilter> filters = args.getQfilters();
        // 打印模板
        if ("printtpl.name".equals(fieldName)) {
            // Only ids returned as enabled print templates can be picked for the print template
            // filter column.
            List<String> enablePrintTplIds = incomeProofTplService.getEnablePrintTplIds();
            filters.add(new QFilter("id", "in", enablePrintTplIds));
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        ListView view = (ListView) this.getView();
        String billFormId = view.getBillFormId();
        // On the agent list the bill number, person name and person number columns are frozen; the
        // personal list freezes only the bill number.
        if ("hcss_agentincomeproofbill".equals(billFormId)) {
            //代理申请列表 冻结申请单号、员工姓名、员工工号列
            this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE).setFixed(this.getView(), args.getListColumns(),
                    Arrays.asList("billno", "person.name", "person.number"));
        } else {
            // 申请单号列 冻结
            this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE).setFixed(this.getView(), args.getListColumns(),
                    Collections.singletonList("billno"));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 以下操作完成后刷新列表
        String operateKey = args.getOperateKey();
        // Refreshes the list after received, unsubmit or abandoned operations so the changed bill
        // states show up.
        if ("received".equals(operateKey) || "unsubmit".equals(operateKey)
                || "abandoned".equals(operateKey)
                || "unsubmit".equals(operateKey)) {
            this.getView().invokeOperation("refresh");
        }
    }

}
