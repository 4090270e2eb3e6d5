/*
 * Holds one category as three strings (an id, an image and a title), each read and written through
 * its own getter and setter.
 */
package com.dorrono.model;

public class CategoryModel {
	String cat_id;
	String image;
	String cat_title;
	public String getCat_id() {
		return cat_id;
	}
	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getCat_title() {
		return cat_title;
	}
	public void setCat_title(String cat_title) {
		this.cat_title = cat_title;
	}
}
