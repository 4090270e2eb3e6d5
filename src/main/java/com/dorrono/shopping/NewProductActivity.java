/*
 * Shows one product on a fragment-based screen. onCreate copies fourteen product strings from the
 * launching intent into fields and puts the product name in the action bar title. On a first start
 * it also puts a ProductSlider in the content frame. switchContent packs the same strings into an
 * arguments bundle for every fragment it shows, empties the back stack and records the shown
 * fragment in contentFragment. onSaveInstanceState turns that fragment into a tag so that a
 * recreated activity can find its fragments again. The back key, the action bar's home item and
 * onBackPressed all lead to the same back-stack handling.
 */
package com.dorrono.shopping;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

public class NewProductActivity extends FragmentActivity {
	
			/**
			 * Each value comes from the intent extra of the same name; a missing extra is stored
			 * as null and passed on as null.
			 */
			String id;
			String image_path;
			String p_name;
			String discount_price;
			String p_qty;
			String p_color;
			String cat_name;
			String coupon_code;
			String offers;
			String other_details;
			String p_desc;
			String short_desc;
			String p_size;
			String v_id;
	
	   /**
	    * The fragment now shown in the content frame; it decides which tag is saved.
	    */
	   private Fragment contentFragment;
	   ProductSlider homeFragment;
	   ProductDetailFragment pdtDetailFragment;

	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       setContentView(R.layout.activity_main_new);
	       
	       id = getIntent().getStringExtra("id");
           image_path = getIntent().getStringExtra("image_path");
           p_name = getIntent().getStringExtra("p_name");
           discount_price = getIntent().getStringExtra("discount_price");
           p_qty = getIntent().getStringExtra("p_qty");
           p_color = getIntent().getStringExtra("p_color");
           cat_name = getIntent().getStringExtra("cat_name");
           coupon_code = getIntent().getStringExtra("coupon_code");
           offers = getIntent().getStringExtra("offers");
           other_details = getIntent().getStringExtra("other_details");
           short_desc = getIntent().getStringExtra("short_desc");
           p_desc = getIntent().getStringExtra("p_desc");
           p_size = getIntent().getStringExtra("p_size");
           v_id = getIntent().getStringExtra("v_id");
           
           getActionBar().setDisplayHomeAsUpEnabled(true);
           getActionBar().setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFA500")));
           getActionBar().setTitle(p_name);

	       FragmentManager fragmentManager = getSupportFragmentManager();
	       // After recreation the fragment manager already holds the old fragments, so they are
	       // looked up by tag instead of being created again.
	       if (savedInstanceState != null) {
	           if (savedInstanceState.containsKey("content")) {
	               // The detail fragment is restored only when the saved tag names it and a
	               // fragment with that tag still exists; otherwise the home fragment below
	               // becomes the content.
	               if (savedInstanceState.getString("content").equals("pdt_detail_fragment") &&
	            		   fragmentManager.findFragmentByTag("pdt_detail_fragment") != null) {
	            	   contentFragment = fragmentManager.findFragmentByTag
	            			   ("pdt_detail_fragment");
	               }
	           }
	           if (fragmentManager.findFragmentByTag("home_fragment") != null) {
	               homeFragment = (ProductSlider) fragmentManager.findFragmentByTag
	            		   ("home_fragment");
	               if (contentFragment == null)
	            	   contentFragment = homeFragment;
	           }
	       }
	       else {
	           homeFragment = new ProductSlider();
	           switchContent(homeFragment, "home_fragment");
	       }
	   }

	   protected void onSaveInstanceState(Bundle outState) {
	       // Anything that is not a ProductSlider is saved as the detail tag, so a null
	       // contentFragment also saves pdt_detail_fragment.
	       if (contentFragment instanceof ProductSlider)
	           outState.putString("content", "home_fragment");
	       else
	           outState.putString("content", "pdt_detail_fragment");

	       super.onSaveInstanceState(outState);
	   }

	   
	    public void switchContent(Fragment fragment, String tag) {
	    	// The bundle is attached before the transaction is committed, so the fragment finds
	    	// the product values when it builds its view.
	    	Bundle b = new Bundle();
	        b.putString("id", id);
	        b.putString("image_path", image_path);
	        b.putString("p_name", p_name);
	        b.putString("discount_price", discount_price);
	        b.putString("p_qty", p_qty);
	        b.putString("p_color", p_color);
	        b.putString("cat_name", cat_name);
	        b.putString("coupon_code", coupon_code);
	        b.putString("offers", offers);
	        b.putString("other_details", other_details);
	        b.putString("p_desc", p_desc);
	        b.putString("short_desc", short_desc);
	        b.putString("p_size", p_size);
	        b.putString("v_id", v_id);
	        fragment.setArguments(b);
	       // The loop below pops back-stack entries synchronously until none remain, so each
	       // switch starts from an empty stack.
	       FragmentManager fragmentManager = getSupportFragmentManager();
	       while (fragmentManager.popBackStackImmediate());

	       if (fragment != null) {
	           FragmentTransaction fragmentTransaction =
	        		   fragmentManager.beginTransaction();
	           fragmentTransaction.replace(R.id.content_frame, fragment, tag);
	           // ProductSlider is kept off the back stack, so back from any other fragment pops
	           // it, while back from the slider has nothing to pop.
	           if (!(fragment instanceof ProductSlider))
	               fragmentTransaction.addToBackStack(tag);
	           fragmentTransaction.commit();
	           // Store the Fragment of the activity for later use.
	           contentFragment = fragment;
	       }
	   }

	   @Override
	   public void onBackPressed() {
	       FragmentManager fm = getSupportFragmentManager();
           // With entries on the stack, the default behaviour pops the top one.
           if (fm.getBackStackEntryCount() > 0) 
           {
              super.onBackPressed();
           } else 
           {
              // In this branch the entry count is already zero, so finish runs whichever fragment
              // is shown.
              if (contentFragment instanceof ProductSlider || fm.getBackStackEntryCount() == 0) 
              {
            	  finish();
              } 
           }
	   }

	   @Override
       public boolean onOptionsItemSelected(MenuItem item) 
	   {
           switch (item.getItemId()) { // Handle action bar item clicks here. 

           case android.R.id.home: // app icon in action bar clicked
               // Treats the home arrow as the back key, so it pops a detail fragment before it
               // closes the screen.
               onBackPressed();
               return true;

           default:
               return super.onOptionsItemSelected(item);
           }
       }

       @Override
       public boolean onKeyDown(int keyCode, KeyEvent event) 
       {
           // Handles the back key here and returns true, so the framework does not run its own
           // back handling as well.
           if ((keyCode == KeyEvent.KEYCODE_BACK ))
           {
               onBackPressed();
               return true;
           }
           return super.onKeyDown(keyCode, event);
       }
	}
