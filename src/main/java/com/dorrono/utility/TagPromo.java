package com.dorrono.utility;

public class TagPromo {
		public static final String TAG_DATA = "promo";
	    /** status tag */
	    public static final String TAG_STATUS = "success";
	    /** product tag */
	    public static final String TAG_PRODUCTS = "promotion";

	    /** id key */
	    public static final String KEY_ID = "id";
	    /** vendor id key */
	    public static final String KEY_V_ID = "vendor_id";
	    
	    /** image url key */
	    public static final String KEY_IMAGE_URL = "image";
}
