/*
 * Holds one product as plain strings, with a getter and a setter for each field. No value is
 * parsed, checked or defaulted, so each getter returns null until its setter runs.
 * GetVendorProduct in ActivityVendorProfile fills one instance per entry of the details array and
 * hands the list to the grid adapter.
 */
package com.dorrono.model;

public class ProductModel{
	/**
	 * GetVendorProduct fills this from the feed's discount_price key, not from an MRP key.
	 */
	String pro_mrp;
	String pro_id;
	String pro_title;
	String pro_image;
	String cat_name;
	/**
	 * GetVendorProduct never sets sub_title, discount_price or p_discount, so these stay null for
	 * the products it builds.
	 */
	String sub_title;
	String offers;
	String other_details;
	/**
	 * The fields have package access, so code in com.dorrono.model can write them without going
	 * through the setters.
	 */
	String p_desc;
	String short_desc;
	String coupon_code;
	String discount_price;
	String  p_discount;
	public String getV_id() {
		return v_id;
	}
	public void setV_id(String v_id) {
		this.v_id = v_id;
	}
	String p_size;
	String p_color;
	/**
	 * Kept as text like every other field; a caller that needs a count must parse it and handle
	 * non-numeric input.
	 */
	String p_qty;
	/**
	 * Set from the feed's vendor_id key.
	 */
	String v_id;
	public String getP_qty() {
		return p_qty;
	}
	public void setP_qty(String p_qty) {
		this.p_qty = p_qty;
	}
	public String getP_color() {
		return p_color;
	}
	public void setP_color(String p_color) {
		this.p_color = p_color;
	}
	public String getP_size() {
		return p_size;
	}
	public void setP_size(String p_size) {
		this.p_size = p_size;
	}
	public String getP_discount() {
		return p_discount;
	}
	public void setP_discount(String p_discount) {
		this.p_discount = p_discount;
	}
	public String getDiscount_price() {
		return discount_price;
	}
	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}
	public String getCoupon_code() {
		return coupon_code;
	}
	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}
	public String getShort_desc() {
		return short_desc;
	}
	public void setShort_desc(String short_desc) {
		this.short_desc = short_desc;
	}
	public String getP_desc() {
		return p_desc;
	}
	public void setP_desc(String p_desc) {
		this.p_desc = p_desc;
	}
	public String getOther_details() {
		return other_details;
	}
	public void setOther_details(String other_details) {
		this.other_details = other_details;
	}
	public String getOffers() {
		return offers;
	}
	public void setOffers(String offers) {
		this.offers = offers;
	}
	public String getSub_title() {
		return sub_title;
	}
	public void setSub_title(String sub_title) {
		this.sub_title = sub_title;
	}
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getPro_image() {
		return pro_image;
	}
	public void setPro_image(String pro_image) {
		this.pro_image = pro_image;
	}
	public String getPro_title() {
		return pro_title;
	}
	public void setPro_title(String pro_title) {
		this.pro_title = pro_title;
	}
	public String getPro_id() {
		return pro_id;
	}
	public void setPro_id(String pro_id) {
		this.pro_id = pro_id;
	}

	public String getPro_mrp() {
		return pro_mrp;
	}
	public void setPro_mrp(String pro_mrp) {
		this.pro_mrp = pro_mrp;
	}
	
	
	
}
