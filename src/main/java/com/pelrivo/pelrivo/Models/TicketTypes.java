/*
 * One type of ticket within a PelrivoTicketModel: its name, code, unit price, maximum quantity and
 * whether it is shown.
 */
package com.pelrivo.pelrivo.Models;

public class TicketTypes {
    private String name;
    /**
     * Defaults to 0 until setMaxQty runs.
     */
    private int maxQty;
    /**
     * Held as a double, with no currency stored in this class.
     */
    private double unitPrice;
    private String typeCode;
    private boolean visible;

    public TicketTypes() {

    }

    public String getName() {
        return name;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public String getTypeCode() {
        return typeCode;
    }

    /**
     * The getter is named getVisible rather than isVisible; visible defaults to false until set.
     */
    public boolean getVisible() {
        return visible;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMaxQty(int maxQty) {
        this.maxQty = maxQty;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
