package kd.swc.hcss.business.model.income;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.swc.hcss.common.entity.ExchangeRateDetailDTO;

/**
 * Result of an income calculation: per revenue field id its values, the exchange rates used
 * (by original currency id) and its errors.
 */
public class IncomeDealCalResultDTO {
    private final Map<Long, List<String>> resultMap = new LinkedHashMap<>(16);
    private final Map<Long, Map<Long, ExchangeRateDetailDTO>> revenueFieldRateMap = new LinkedHashMap<>(16);
    private final Map<Long, Set<String>> errorMap = new LinkedHashMap<>(16);

    public Map<Long, List<String>> getResultMap() {
        return resultMap;
    }

    public Map<Long, Map<Long, ExchangeRateDetailDTO>> getRevenueFieldRateMap() {
        return revenueFieldRateMap;
    }

    public Map<Long, Set<String>> getErrorMap() {
        return errorMap;
    }
}
