package com.dorrono.utility;

public class TagName {
		public static final String TAG_DATA = "data";
	    /** status tag */
	    public static final String TAG_STATUS = "success";
	    /** product tag */
	    public static final String TAG_PRODUCTS = "product";

	    /** id key */
	    public static final String KEY_ID = "product_id";
	    /** name key */
	    public static final String KEY_NAME = "size";
	    
	    /** image url key */
	    public static final String KEY_IMAGE_URL = "image";
}
