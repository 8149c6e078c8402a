/*
 * A bean with no behaviour beyond its accessors. It describes one ticket offer (title,
 * description, image, location, times, a one-time flag and its list of ticket types) and adds the
 * fields of a purchase the user made, such as the QR code, reference number, seed, quantity and
 * chosen type. Every String field and the list start as null, and oneTimeTicket starts as false,
 * until a setter runs.
 */
package com.pelrivo.pelrivo.Models;

import java.util.ArrayList;

public class PelrivoTicketModel {
    private String ticket_id;
    private String title;
    private String description;
    private String image;
    private String location;
    /**
     * ticketBegin, ticketEnd and ticketTime are kept as text as received; nothing in this class
     * parses them.
     */
    private String ticketBegin;
    private String ticketEnd;
    private String ticketTime;
    private boolean oneTimeTicket;
    /**
     * Null until setTicketTypes runs. The getter returns this same list, so changes a caller makes
     * to it show here too.
     */
    private ArrayList<TicketTypes> ticketTypes;

    // the user's purchased ticket
    private String QRCode;
    /**
     * The setter for RefNo takes a parameter named RefNo as well, so inside it this.RefNo and
     * RefNo are different variables.
     */
    private String RefNo;
    private String seed;
    /**
     * The chosen quantity is held as a String; a caller needing a number must convert it.
     */
    private String selectedTicketqty;
    private String user_ticket_id;
    private String selectedTicketTypeName;
    private String selectedTicketType;

    public PelrivoTicketModel() {

    }

    public String getTicket_id() {
        return ticket_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLocation() {
        return location;
    }

    public String getTicketBegin() {
        return ticketBegin;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public ArrayList<TicketTypes> getTicketTypes() {
        return ticketTypes;
    }

    public String getQRCode() {
        return QRCode;
    }

    public String getSeed() {
        return seed;
    }

    public String getSelectedTicketqty() {
        return selectedTicketqty;
    }

    public String getSelectedTicketTypeName() {
        return selectedTicketTypeName;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTicketBegin(String ticketBegin) {
        this.ticketBegin = ticketBegin;
    }

    public void setTicketEnd(String ticketEnd) {
        this.ticketEnd = ticketEnd;
    }

    public void setTicketTime(String ticketTime) {
        this.ticketTime = ticketTime;
    }

    public void setOneTimeTicket(boolean oneTimeTicket) {
        this.oneTimeTicket = oneTimeTicket;
    }

    public void setTicketTypes(ArrayList<TicketTypes> ticketTypes) {
        this.ticketTypes = ticketTypes;
    }

    public void setQRCode(String QRCode) {
        this.QRCode = QRCode;
    }

    public void setRefNo(String RefNo) {
        this.RefNo = RefNo;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setSelectedTicketqty(String selectedTicketqty) {
        this.selectedTicketqty = selectedTicketqty;
    }

    public void setUser_ticket_id(String user_ticket_id) {
        this.user_ticket_id = user_ticket_id;
    }

    public void setSelectedTicketTypeName(String selectedTicketTypeName) {
        this.selectedTicketTypeName = selectedTicketTypeName;
    }

    public void setSelectedTicketType(String selectedTicketType) {
        this.selectedTicketType = selectedTicketType;
    }
}
