/*
 * Serializable record of an order: its number, date strings, prices, status, product, invited
 * members and location. Status is kept as the OrderStatus enum but can be set from, or read as,
 * its lowercase string name. Three helpers reach through the product to its room for display
 * names. Dates are plain strings and nothing here parses them.
 */
package com.caltevan.models;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderModel implements Serializable {
    private int id;
    private String order_number;
    private String start_date;
    private String end_date;

    private double price;
    /**
     * Null until set; getStatusValue passes that null through rather than failing.
     */
    private OrderStatus status;

    private ProductModel product;

    private String payment_date;
    private String cancelled_date;

    private String creation_date;
    /**
     * The getter and setter hand this list over by reference, so a caller's later changes to it
     * through either one are seen by the order.
     */
    private ArrayList<MemberModel> invited_people;
    private int appointed;

    private String location;

    /**
     * Kept separately from price; nothing here derives one from the other.
     */
    private double discount_price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public String getStatusValue() {
        return status == null ? null : status.getValue();
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    /**
     * Looks up the constant by exact enum name through valueOf, so "paid" gives OrderStatus.paid,
     * while "Paid" or an unknown word throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public void setStatus(String status) {
        this.status = OrderStatus.valueOf(status);
    }

    public ProductModel getProduct() {
        return product;
    }

    /**
     * Returns an empty string when there is no product but null when the product has no room, so
     * callers must handle both; getRoomName and getBuildingName follow the same two cases.
     */
    public String getCityName() {
        return product == null ? "" : product.getRoom() == null ? null : product.getRoom().getCityName();
    }

    public String getRoomName() {
        return product == null ? "" : product.getRoom() == null ? null : product.getRoom().getName();
    }

    public String getBuildingName() {
        return product == null ? "" : product.getRoom() == null ? null : product.getRoom().getBuildingName();
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public String getPayment_date() {
        return payment_date;
    }

    public void setPayment_date(String payment_date) {
        this.payment_date = payment_date;
    }

    public String getCancelled_date() {
        return cancelled_date;
    }

    public void setCancelled_date(String cancelled_date) {
        this.cancelled_date = cancelled_date;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public ArrayList<MemberModel> getInvited_people() {
        return invited_people;
    }

    public void setInvited_people(ArrayList<MemberModel> invited_people) {
        this.invited_people = invited_people;
    }

    public int getAppointed() {
        return appointed;
    }

    public void setAppointed(int appointed) {
        this.appointed = appointed;
    }

    public enum OrderStatus {
        /**
         * Each constant's value equals its own name, which is what lets setStatus(String) and
         * getStatusValue convert back and forth.
         */
        unpaid("unpaid"), paid("paid"), cancelled("cancelled"), completed("completed");
        private String value;

        OrderStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static final String UNPAID = "unpaid";
    private static final String PAID = "paid";
    private static final String CANCELLED = "cancelled";
    private static final String COMPLETED = "completed";

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(double discount_price) {
        this.discount_price = discount_price;
    }
}
