/*
 * Drives the agent form on which one user applies for an income proof on behalf of another
 * employee. afterCreateNewData hides the personal, income and delivery sections and makes printtpl
 * visible and required. registerListener hooks F7 selection on four basedata fields, and
 * beforeF7Select keeps the applicant's own employee out of the employee picker. When an employee
 * is chosen, propertyChanged looks up that person's org and the org's single audited, enabled
 * template. It stores person, template and org as custom form parameters, reruns the inherited
 * new-data initialisation and shows the employee section.
 */
package kd.swc.hcss.formplugin.web.income;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hcss.business.handle.action.FieldsHandle;
import kd.swc.hcss.common.enums.HandleTypeEnum;

/**
 * @Title: AgentIncomeProofBillPlugin
 * @Description: 收入证明申请代理申请表单
 */
public class AgentIncomeProofBillPlugin extends AbstractIncomeProofBillPlugin {

    private static final Log LOGGER = LogFactory.getLog(AgentIncomeProofBillPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        // 不显示字段 也不是必录
        FieldsHandle viewHandle = (FieldsHandle) this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        // 代理不显示：收入信息tab所有字段、递送信息tab所有字段
        viewHandle.setVisible(this.getView(), Arrays.asList("personflex", "vectorprinttpl", "attachmentpanel", "isuploadtpl",
                "flextips", "mailinginfo", "incomeinfo", "issueinfotipsflex", "issuetype", "issuenum", "receiveway",
                "attachmentpanelhandle"), Boolean.FALSE);
        // The agent form opens with no org; an org only arrives as the org custom parameter once
        // an employee is picked in propertyChanged.
        viewHandle.setValueNotChanged(this.getView(), "org", null);

        // 代理显示打印模版字段并必输
        viewHandle.setMustInput(this.getView(), Collections.singletonList("printtpl"), Boolean.TRUE);
        viewHandle.setVisible(this.getView(), Collections.singletonList("printtpl"), Boolean.TRUE);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit employee = this.getView().getControl("employee");
        employee.addBeforeF7SelectListener(this);

        // 打印模板
        BasedataEdit printTpl = this.getView().getControl("printtpl");
        printTpl.addBeforeF7SelectListener(this);

        // 流程申请原因
        BasedataEdit applyReason = this.getView().getControl("applyreason");
        applyReason.addBeforeF7SelectListener(this);

        // 领取途径
        BasedataEdit receiveWay = this.getView().getControl("receiveway");
        receiveWay.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        super.beforeF7Select(beforeF7SelectEvent);
        String key = beforeF7SelectEvent.getProperty().getName();
        // 事项人员
        if ("employee".equals(key)) {
            // 需排除申请人本人
            Object curEmployeeId = incomeProofBillService.getCurPersonInfo().getOrDefault("employee", 0L);
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "!=", curEmployeeId));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        Object oldValue = changeData.getOldValue();
        // 员工
        if ("employee".equals(name)) {
            // Clearing the employee only refreshes the view. Replacing an existing employee also
            // refreshes before the new employee's data is loaded below, while a first selection
            // skips the refresh.
            if (newValue == null) {
                this.getView().invokeOperation("refresh");
            } else {
                if (oldValue != null) {
                    this.getView().invokeOperation("refresh");
                }
                FieldsHandle viewHandle = (FieldsHandle) this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
                Long personId = ((DynamicObject) newValue).getLong("person.id");
                Long orgId = incomeProofBillService.getPersonFileOrgId(personId);
                // 根据组织获取方案
                DynamicObject[] tplArray = incomeProofTplService.getAuditAndEnableDataArrayByOrg(orgId);
                // Exactly one template must match the org. A null array, zero templates or two or
                // more all show the error and blank the employee field again.
                if (tplArray == null || tplArray.length != 1) {
                    LOGGER.info("tpl size is not one,orgId is {}", orgId);
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("选择员工无可用收入证明方案，无法申请。", "AgentIncomeProofBillPlugin_1", "swc-hcss-formplugin", new Object[] {}));
                    viewHandle.setValueNotChanged(this.getView(), "employee", null);
                    return;
                }
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                formShowParameter.setCustomParam("person", personId);
                // The template is passed on by its sourcevid value, not by its own id.
                formShowParameter.setCustomParam("incometpl", tplArray[0].getLong("sourcevid"));
                formShowParameter.setCustomParam("org", orgId);
                // The three custom parameters are written before afterCreateNewDataInitData runs,
                // the same order IncomeProofBillPlugin follows with preOpenForm and then
                // afterCreateNewData.
                afterCreateNewDataInitData();
                //展示员工信息分录
                viewHandle.setVisible(this.getView(), Collections.singletonList("personflex"), Boolean.TRUE);
                this.getView().updateView("name");
                this.getView().updateView("number");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String formId = this.getView().getFormShowParameter().getFormId();
        // On the personal form id this plugin skips the inherited handling; IncomeProofBillPlugin
        // does the reverse on hcss_agentincomeproofbill.
        if ("hcss_incomeproofbill".equals(formId)) {
            return;
        }
        super.afterDoOperation(afterDoOperationEventArgs);
    }
}
