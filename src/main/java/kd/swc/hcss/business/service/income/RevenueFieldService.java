package kd.swc.hcss.business.service.income;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hcss.business.helper.FormulaHelper;
import kd.swc.hcss.common.common.RevenueFieldCommon;
import kd.swc.hcss.common.entity.ExpressionDTO;
import kd.swc.hcss.common.enums.RevenueFieldEnum;

/**
 * Revenue fields (hcss_revenuefield) and their expressions. An expression is stored with field
 * ids ("[12]*[13]+100") and shown with field names ("[Base]*[Bonus]+100").
 */
public class RevenueFieldService implements RevenueFieldCommon {

    /**
     * id -> name of the revenue fields that match. A name that another revenue field has too gets its
     * number added, whatever the filters, so that the shown expression and the dialog name a field alike.
     */
    public Map<String, String> queryRevenueFieldNameMap(QFilter[] filters) {
        return nameMap(Arrays.asList(BusinessDataServiceHelper.load(REVENUE_FIELD_ENTITY, "id,name,number", filters)));
    }

    private Map<String, String> nameMap(List<DynamicObject> fields) {
        Map<String, Long> nameCounts = Arrays.stream(BusinessDataServiceHelper.load(REVENUE_FIELD_ENTITY, "name",
                new QFilter[0])).collect(Collectors.groupingBy(field -> field.getString("name"), Collectors.counting()));
        Map<String, String> idNameMap = new LinkedHashMap<>(16);
        for (DynamicObject field : fields) {
            String name = field.getString("name");
            if (nameCounts.getOrDefault(name, 0L) > 1) {
                name = name + " (" + field.getString("number") + ")";
            }
            idNameMap.put(field.getString("id"), name);
        }
        return idNameMap;
    }

    /**
     * Tokenises the shown form and resolves each field name to its id; item2 lists every error.
     */
    public Tuple<List<ExpressionDTO>, List<String>> analysis(String expression, Map<String, String> nameIdMap) {
        List<String> errors = new ArrayList<>(4);
        List<ExpressionDTO> tokens = FormulaHelper.parse(expression, errors);
        for (ExpressionDTO token : tokens) {
            if (token.isField() && !token.getText().isEmpty()) {
                token.setId(nameIdMap.get(token.getText()));
                if (token.getId() == null) {
                    errors.add(IncomeProofBillService.msg("The field [%s] does not exist or cannot be used here.",
                            "RevenueFieldService_0", token.getText()));
                }
            }
        }
        return new Tuple<>(tokens, errors);
    }

    /** Value source code -> the form fields of that source. */
    public Map<String, List<RevenueFieldEnum>> getFieldMap() {
        Map<String, List<RevenueFieldEnum>> fieldMap = new HashMap<>(4);
        for (RevenueFieldEnum field : RevenueFieldEnum.values()) {
            fieldMap.computeIfAbsent(field.getValueSource().getCode(), code -> new ArrayList<>(8)).add(field);
        }
        return fieldMap;
    }

    /**
     * The stored expression shown with names; empty when it cannot be read, when a field it uses
     * is gone, or (isCheckEnable) when such a field is no longer audited and enabled.
     */
    public String getValueExpShow(String valueExp, Boolean isCheckEnable) {
        if (valueExp == null || valueExp.isEmpty()) {
            return "";
        }
        List<String> errors = new ArrayList<>(4);
        List<ExpressionDTO> tokens = FormulaHelper.parse(valueExp, errors);
        List<Long> ids = new ArrayList<>(8);
        for (ExpressionDTO token : tokens) {
            if (token.isField()) {
                try {
                    ids.add(Long.valueOf(token.getText()));
                } catch (NumberFormatException e) {
                    errors.add(token.getText());
                }
            }
        }
        if (!errors.isEmpty()) {
            return "";
        }
        List<DynamicObject> fields = new ArrayList<>(8);
        for (DynamicObject field : BusinessDataServiceHelper.load(REVENUE_FIELD_ENTITY, "id,name,number,status,enable",
                new QFilter[]{new QFilter("id", "in", ids)})) {
            boolean usable = "C".equals(field.getString("status")) && "1".equals(field.getString("enable"));
            if (usable || !Boolean.TRUE.equals(isCheckEnable)) {
                fields.add(field);
            }
        }
        Map<String, String> idNameMap = nameMap(fields);
        for (Long id : ids) {
            if (!idNameMap.containsKey(String.valueOf(id))) {
                return "";
            }
        }
        return FormulaHelper.transformExpression(tokens, idNameMap);
    }
}
