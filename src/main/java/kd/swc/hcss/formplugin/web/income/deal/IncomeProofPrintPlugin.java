/*
 * Fills a custom print data source for the income-proof handling form. For the salaryfields
 * dataset it appends one row whose columns are revenue field numbers and whose text values are the
 * checked results, fetched by bill id from the service.
 */
package kd.swc.hcss.formplugin.web.income.deal;

import java.util.List;
import java.util.Map;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class IncomeProofPrintPlugin extends AbstractPrintPlugin implements IncomeProofCommon {

    private IncomeProofBillService incomeProofBillService;

    public IncomeProofPrintPlugin() {
        this.incomeProofBillService = DomainFactory.getInstance(IncomeProofBillService.class);
    }

    @Override
    public void loadCustomData(CustomDataLoadEvent evt) {

        CustomDataSource dataSource = evt.getDataSource();

        Object pkId = dataSource.getPkId();
        // With a null or empty primary key, billId stays 0 and is still passed to the service.
        long billId = 0L;
        // 单据ID 可能为空
        if (pkId != null && SWCStringUtils.isNotEmpty(String.valueOf(pkId))) {
            billId = Long.parseLong(String.valueOf(pkId));
        }
        //取到获取核定节后的收入信息map, key值是收入字段的number, value是核定结果
        Map<String, String> revenueFieldMap = incomeProofBillService.getPrintRevenueFieldMap(billId);

        // Only this form's salaryfields dataset is filled. The map above is fetched for every data
        // source, though.
        if (SWCStringUtils.equals("hcss_incomeproofhandle", dataSource.getFormId())
                && "salaryfields".equals(dataSource.getDsName())) {

            List<DataRowSet> oldDataSet = evt.getCustomDataRows();
            //前端核定获取到收入信息map
            DataRowSet dataRowSet = new DataRowSet();
            revenueFieldMap.forEach((number,checkValue) -> {
                dataRowSet.put(number,new TextField(checkValue));
            });
            // Appended to the event's existing row list; e.g. a map {base: "5000"} yields one row
            // with column base set to "5000".
            oldDataSet.add(dataRowSet);

        }
    }

}
