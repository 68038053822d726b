/*
 * Fills the entryentity grid with exchange-rate rows taken from the ratetable custom parameter
 * before data binding. The parameter is JSON keyed first by revenue-field id and then by
 * original-currency id, and each inner ExchangeRateDetailDTO becomes one row. The changed flag is
 * cleared afterwards so the prefilled rows do not count as user edits.
 */
package kd.swc.hcss.formplugin.web.income.deal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.entity.ExchangeRateDetailDTO;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.formplugin.web.AbstractHcssDyFormPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 汇率明细
 */
public class ExchangeRateDetailPlugin extends AbstractHcssDyFormPlugin implements IncomeProofCommon {

    // 汇率表
    private static final String EXRATETABLE = "exratetable";
    // 原币币种
    private static final String ORIGINALCURRENCY = "originalcurrency";
    // 目标币种
    private static final String TARGETCURRENCY = "targetcurrency";
    // 标价方式
    private static final String QUOTETYPE = "quotetype";
    // 汇率
    private static final String EXCHANGERATE = "exchangerate";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initData();
    }

    /**
     * 反序列化汇率列表，给分录赋值，使这些数据可见
     */
    private void initData() {
        String rateTable = (String) this.getView().getFormShowParameter().getCustomParam("ratetable");
        // An absent or empty parameter leaves the grid empty.
        if (SWCStringUtils.isEmpty(rateTable)) {
            return;
        }
        // Example: {1:{10:a,20:b},2:{10:c}} yields three rows, two with revenuefield 1 and one
        // with revenuefield 2; the inner key itself is not written, since the original currency is
        // read from the DTO.
        Map<Long, Map<Long, ExchangeRateDetailDTO>> fieldRateDetailMap =
                JSON.parseObject(rateTable, new TypeReference<Map<Long, Map<Long, ExchangeRateDetailDTO>>>() {
                }, new Feature[0]);
        // Capacity is sized by the outer entries only; the list grows past it when a field has
        // several currencies.
        List<Map<String, Object>> fieldMapList = new ArrayList<>(fieldRateDetailMap.size());
        fieldRateDetailMap.forEach((revenueFieldId, rateDetailMap) -> rateDetailMap.forEach((originalCurrencyId, rateDetail) -> {
            Map<String, Object> fieldMap = new HashMap<>(16);
            fieldMap.put("revenuefield", revenueFieldId);
            fieldMap.put("exratedate", rateDetail.getExrateDate());
            fieldMap.put(EXRATETABLE, rateDetail.getExrateTableId());
            fieldMap.put(ORIGINALCURRENCY, rateDetail.getOriginalCurrencyId());
            fieldMap.put(TARGETCURRENCY, rateDetail.getTargetCurrencyId());
            fieldMap.put(EXCHANGERATE, rateDetail.getExchangeRate());
            fieldMap.put(QUOTETYPE, rateDetail.getQuoteType());
            fieldMapList.add(fieldMap);
        }));
        IViewHandle viewHandle = getViewHandle(HandleTypeEnum.ENTRY_HANDLE);
        // All rows are created in one batch call; the following reset of the changed flag keeps
        // this programmatic fill from marking the form as modified.
        viewHandle.batchCreateNewEntryRow(getView(), "entryentity", fieldMapList);
        getModel().setDataChanged(false);
    }

}
