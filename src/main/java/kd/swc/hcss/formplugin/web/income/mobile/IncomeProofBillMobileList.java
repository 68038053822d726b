/*
 * Mobile list that shows the current user's income proof bills whose datasource is "1".
 * preOpenForm switches the form shown to hsbp_emptymoblist, and setFilter limits the rows to those
 * two conditions. beforeBindData hides flexpanelap and runs an existence check with the same
 * conditions, then shows either the bill list or the empty-state panel. The filter and the
 * existence query have to stay in step, or the empty panel and the list will disagree.
 */
package kd.swc.hcss.formplugin.web.income.mobile;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.formplugin.web.AbstractHcssMobListPlugin;

public class IncomeProofBillMobileList extends AbstractHcssMobListPlugin implements IncomeProofCommon {

    private IncomeProofBillService incomeProofBillService = DomainFactory.getInstance(IncomeProofBillService.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        event.getFormShowParameter().setFormId("hsbp_emptymoblist");
    }

    public void setFilter(SetFilterEvent e) {
        // 过滤创建人
        e.addCustomQFilter(new QFilter("creator", "=", RequestContext.get().getCurrUserId()));
        e.addCustomQFilter(new QFilter("datasource", "=", "1"));
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        getViewHandle(HandleTypeEnum.FIELDS_HANDLE).setVisible(getView(), Collections.singletonList("flexpanelap"), Boolean.FALSE);
        // These are the same creator and datasource conditions used in setFilter, so exist is true
        // exactly when the filtered list has rows.
        boolean exist = incomeProofBillService.isExistIncomeProofBillByFilter(new QFilter("creator", "=", RequestContext.get().getCurrUserId())
                .and("datasource", "=", "1"));
        // 注册控件并且设为可见
        showControl();
        // The metadata update runs before these two calls, and exactly one of the list and the
        // empty panel ends up visible.
        getViewHandle(HandleTypeEnum.FIELDS_HANDLE).setVisible(getView(), Collections.singletonList("billlistap"), exist);
        getViewHandle(HandleTypeEnum.FIELDS_HANDLE).setVisible(getView(), Collections.singletonList("emptyflex"), !exist);
    }

    /**
     * 注册控件并且设为可见
     */
    private void showControl() {
        Map<String, Object> map = new HashMap<>(16);
        map.put("vi", Boolean.TRUE);
        // Setting "vi" to true in the emptyflex metadata lets the setVisible call that follows
        // toggle that panel.
        this.getView().updateControlMetadata("emptyflex", map);
    }
}
