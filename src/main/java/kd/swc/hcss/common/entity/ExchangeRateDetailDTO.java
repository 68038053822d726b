/*
 * Holds one rate record as a mutable bean with a no-argument constructor and a getter and setter
 * for each field. Serializers can therefore write and rebuild it by property name without other
 * code.
 */
package kd.swc.hcss.common.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One exchange rate used by an income calculation (a JavaBean: it travels as JSON).
 */
public class ExchangeRateDetailDTO {
    private Date exrateDate;
    /**
     * The ids are boxed Long values, so a field left unset stays null and does not become 0.
     */
    private Long exrateTableId;
    private Long originalCurrencyId;
    private Long targetCurrencyId;
    /**
     * BigDecimal keeps the rate's exact decimal digits, with none of the rounding a double would
     * bring.
     */
    private BigDecimal exchangeRate;
    private String quoteType;

    public Date getExrateDate() {
        return exrateDate;
    }

    public void setExrateDate(Date exrateDate) {
        this.exrateDate = exrateDate;
    }

    public Long getExrateTableId() {
        return exrateTableId;
    }

    public void setExrateTableId(Long exrateTableId) {
        this.exrateTableId = exrateTableId;
    }

    public Long getOriginalCurrencyId() {
        return originalCurrencyId;
    }

    public void setOriginalCurrencyId(Long originalCurrencyId) {
        this.originalCurrencyId = originalCurrencyId;
    }

    public Long getTargetCurrencyId() {
        return targetCurrencyId;
    }

    public void setTargetCurrencyId(Long targetCurrencyId) {
        this.targetCurrencyId = targetCurrencyId;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getQuoteType() {
        return quoteType;
    }

    public void setQuoteType(String quoteType) {
        this.quoteType = quoteType;
    }
}
