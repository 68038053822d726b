/*
 * Mobile page shown after a submit succeeds, with two button operations. beforeDoOperation sends
 * "view" to refreshing the parent view and "tomain" to opening the mobile income proof bill list
 * as a floating page. The view branch does nothing unless an incomeproofbill custom param was
 * passed in.
 */
package kd.swc.hcss.formplugin.web.income.mobile;

import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.MobileListShowParameter;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.formplugin.web.AbstractHcssDyMobileFormPlugin;

public class IncomeProofSubmitSuccessPlugin extends AbstractHcssDyMobileFormPlugin implements IncomeProofCommon {

    private static final String VIEW = "view";

    private static final String TOMAIN = "tomain";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // If another handler has cancelled the operation, neither navigation runs.
        if (args.isCancel()) {
            return;
        }

        String formOp = ((FormOperate) args.getSource()).getOperateKey();
        if (VIEW.equals(formOp)) {
            // 查看页面
            openIncomeProofDetailPage();
        } else if (TOMAIN.equals(formOp)) {
            // 返回首页
            openIncomeProofPreviewPage();
        }
    }

    /**
     * 刷新父页面
     */
    private void openIncomeProofDetailPage() {
        Long billId = (Long) getView().getFormShowParameter().getCustomParam("incomeproofbill");
        // Without a bill id from the caller, the parent is left as it is.
        if (billId == null) {
            return;
        }
        // This runs the parent view's "refresh" operation, so the list behind this page picks up
        // the newly submitted bill.
        getViewHandle(HandleTypeEnum.FORM_HANDLE).invokeOtherViewOperation(getView(), getView().getParentView(), "refresh");
    }

    /**
     * 打开手机端收入证明列表页面
     */
    private void openIncomeProofPreviewPage() {
        MobileListShowParameter parameter = new MobileListShowParameter();
        // A new, empty list parameter is set up through the form handle for hcss_incomeproofbill
        // in floating mode, and this view then shows it.
        getViewHandle(HandleTypeEnum.FORM_HANDLE).showForm(parameter, "hcss_incomeproofbill", ShowType.Floating, null, null);
        getView().showForm(parameter);
    }
}
