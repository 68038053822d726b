/*
 * Drives a portal card that shows how many income-proof bills fall into each tab's deal statuses,
 * and opens the handling list filtered to those statuses when a count is clicked. Before binding,
 * the view-permission result decides whether the content panel or the no-permission panel is
 * visible. With permission, a count is fetched for each STATUS_MAP entry, written to the label
 * with the same key, and all counts are cached as JSON in the page cache under numMap. Clicks read
 * that cache back, so they only act after initData has filled it.
 */
package kd.swc.hcss.formplugin.web.income.deal;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.portal.pluginnew.GridCardPlugin;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.formplugin.web.AbstractHcssFormPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 在途处理所
 */
public class IncomeDealCardPlugin extends GridCardPlugin implements AbstractHcssFormPlugin, IncomeProofCommon {
    private IncomeProofBillService incomeProofBillService = DomainFactory.getInstance(IncomeProofBillService.class);

    // 待审核
    private static final String APPROVEING = "approveing";
    // 已签发
    private static final String ISSUED = "issued";
    // 待领取
    private static final String CLAIMED = "claimed";
    // 确认失败
    private static final String SIGNFAIL = "signfail";
    // 在途卡片-待领取，已领取标识
    private static final String CLAIMEDBTN = "claimedbtn";

    /**
     * Keys of the no-permission panel, the content panel, and the page-cache entry that holds the
     * per-tab counts.
     */
    private static final String FLEXNOTPERM = "flexnotperm";
    private static final String FLEXCONTENT = "flexcontent";
    private static final String NUMMAP = "numMap";

    /**
     * 各页签对应的处理状态：待审核为A、B，已签发为I，确认失败为F
     */
    private static final Map<String, List<String>> STATUS_MAP = ImmutableMap.<String, List<String>>builder()
            .put(APPROVEING, Arrays.asList("A", "B"))
            .put(ISSUED, Collections.singletonList("I"))
            .put(SIGNFAIL, Collections.singletonList("F"))
            .build();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listeners go on the same keys STATUS_MAP holds, so each clickable control has a status
        // list to pass on.
        addClickListeners(new String[]{APPROVEING, ISSUED, SIGNFAIL});
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initData();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String formOp = operate.getOperateKey();
        // Refresh redraws the card view; the operation itself is not cancelled and still proceeds.
        if ("refresh".equals(formOp)) {
            getView().updateView();
        }
    }


    @Override
    public void click(EventObject e) {
        Control control = (Control) e.getSource();
        String key = control.getKey();
        // Counts come from the cache written by initData; when it is absent, as after a failed
        // view-permission check, a click does nothing.
        String numMapString = getView().getPageCache().get(NUMMAP);
        if (SWCStringUtils.isEmpty(numMapString)) {
            return;
        }
        Map<String, Integer> numMap = JSON.parseObject(numMapString, Map.class);
        Integer num = numMap.get(key);
        // Example: with numMap {approveing:3, issued:0}, clicking approveing opens the list, while
        // clicking issued returns here and opens nothing.
        if (num == null || 0 == num) {
            return;
        }
        Map<String, Object> map = new HashMap<>(16);
        // The list receives the tab's status codes as its dealstatus custom parameter, e.g. [A, B]
        // for approveing; the list plugin uses them as the filter default.
        map.put("dealstatus", STATUS_MAP.get(key));
        //跳转新页面
        IViewHandle handle = getViewHandle(HandleTypeEnum.FORM_HANDLE);
        ListShowParameter parameter = new ListShowParameter();
        // The handle fills the parameter with the target form, a new main tab and the custom
        // parameters; the view then shows it.
        handle.showForm(parameter, "hcss_incomeproofhandle", ShowType.MainNewTabPage, null, map);
        this.getView().showForm(parameter);
    }

    /**
     * 初始化数据，数据需要初始化的有：权限和各页签统计数字
     */
    private void initData() {
        OperationResult result = incomeProofBillService.hasViewPerm();
        boolean success = result.isSuccess();
        IViewHandle handle = getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        // Both visibilities are set from the same flag, so only one of the two panels is shown,
        // and the refresh control is hidden along with the content.
        handle.setVisible(getView(), Collections.singletonList(FLEXNOTPERM), !success);
        handle.setVisible(getView(), Arrays.asList(FLEXCONTENT, "refresh"), success);
        if (!success) {
            return;
        }
        IFormView view = getView();
        Map<String, Integer> map = new HashMap<>(16);
        // One count query runs per STATUS_MAP entry, three in all.
        STATUS_MAP.forEach((key, value) -> {
            int statusNum = incomeProofBillService.getBillStatusNum(value);
            map.put(key, statusNum);
            handle.setLabValue(view, key, String.valueOf(statusNum));
            if (CLAIMED.equals(key)) {
                handle.setVisible(view, Collections.singletonList(CLAIMEDBTN), statusNum > 0);
            }
        });
        // The counts are stored as a JSON string because the page cache holds strings; click
        // parses them back into a map.
        getView().getPageCache().put(NUMMAP, JSON.toJSONString(map));
    }

}
