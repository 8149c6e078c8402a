/*
 * A bean for one ticket the user holds: the event's title, description, date, location and image,
 * plus the ticket type, QR code and reference number, each a String. MyTickets gets a list of
 * these from StorageUtil.getTicketsList and shows them through MyTicketAdapter. Every field is
 * null until its setter runs.
 */
package com.pelrivo.pelrivo.Models;

public class Ticket {
    private String dbId;
    private String title;
    private String description;
    /**
     * The event date is kept as text; nothing here parses or checks its format.
     */
    private String eventDate;
    private String location;
    private String img;
    private String ticketType;
    private String qrCode;
    private String referenceNumber;

    public Ticket() {

    }

    public String getDbId() {
        return dbId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getLocation() {
        return location;
    }

    public String getImg() {
        return img;
    }

    public String getTicketType() {
        return ticketType;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * Sets the reference number; the class offers only this setter for that field.
     */
    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }
}
