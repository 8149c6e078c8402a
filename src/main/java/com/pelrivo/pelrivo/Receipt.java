/*
 * Plain holder for one purchase receipt, with six values all kept as strings and a getter and
 * setter for each. The fields are camelCase while most accessors use underscore names such as
 * getInvoice_status and setItem_id. Nothing is validated or converted, so values stay exactly as
 * set.
 */
package com.pelrivo.pelrivo;

public class Receipt {

    /**
     * Kept as text, so no numeric parsing or currency handling happens here.
     */
    private String amount;
    private String invoiceStatus;
    private String itemDescription;
    private String itemId;
    /**
     * Also a string; no date parsing is done.
     */
    private String purchaseDate;
    private String receiptId;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getInvoice_status() {
        return invoiceStatus;
    }

    public void setInvoice_status(String invoice_status) {
        this.invoiceStatus = invoice_status;
    }

    public String getItem_description() {
        return itemDescription;
    }

    public void setItem_description(String item_description) {
        this.itemDescription = item_description;
    }

    public String getItem_id() {
        return itemId;
    }

    public void setItem_id(String item_id) {
        this.itemId = item_id;
    }

    public String getPurchase_date() {
        return purchaseDate;
    }

    public void setPurchase_date(String purchase_date) {
        this.purchaseDate = purchase_date;
    }

    public String getReceipt_id() {
        return receiptId;
    }

    public void setReceipt_id(String receipt_id) {
        this.receiptId = receipt_id;
    }
}
