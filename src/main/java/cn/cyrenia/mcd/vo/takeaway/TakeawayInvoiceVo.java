/*
 * Gson target for a saved invoice title with its tax number. All fields are read-only text and
 * null when the reply lacks them.
 */
package cn.cyrenia.mcd.vo.takeaway;

/**
 * 发票抬头
 */
public class TakeawayInvoiceVo {
    private String invoiceId;
    private String invoiceType; // 1:单位 其他:个人
    private String lookUp; // 抬头
    private String taxNumber; // 税号

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getLookUp() {
        return lookUp;
    }

    public String getTaxNumber() {
        return taxNumber;
    }
}
