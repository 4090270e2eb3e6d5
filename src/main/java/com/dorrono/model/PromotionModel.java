/*
 * Holds one promotion: the vendor id that LandingPageSlider passes on as the "id" extra, a type
 * string and the image it loads.
 */
package com.dorrono.model;

public class PromotionModel {
	String v_id;
	String type;
	String image;
	public String getV_id() {
		return v_id;
	}
	public void setV_id(String v_id) {
		this.v_id = v_id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}
