/*
 * Shows a list of ProductModel items as rows with a title, a "Best Deal Rs." price line and an
 * image that Picasso loads from a fixed product upload path. Views are cached in a ViewHolder
 * stored in each row's tag and reused when the list recycles a row. Tapping the image, the title
 * or the price line builds the same Intent to NewProductActivity. That Intent copies fourteen of
 * the item's fields as string-keyed extras.
 */
package com.dorrono.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrono.model.ProductModel;
import com.dorrono.shopping.NewProductActivity;
import com.dorrono.shopping.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductAdapter extends ArrayAdapter<ProductModel> {

    LayoutInflater vi;

    /**
     * Layout id for new rows; it must contain the title, price and image ids read in getView.
     */
    int Resource;

    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    ViewHolder holder;

    /**
     * Shared with the superclass, so adapter positions index directly into this list.
     */
    private ArrayList<ProductModel> tipsList;

    Context mycontext;

    public ProductAdapter(Context context, int resource, ArrayList<ProductModel> object) {
        super(context, resource,object);


        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Resource = resource;

        tipsList = object;
        mycontext = context;
    }

    /**
     * Only a null convertView leads to inflation and id lookups. Every call rebinds text, image
     * and all three listeners, overwriting whatever the recycled row showed before.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        View v = convertView;


        if (v == null)
        {

            // A fresh holder is needed only for a newly inflated row; recycled rows reuse theirs
            // from the tag.
            holder = new ViewHolder();

            v = vi.inflate(Resource, null);

            holder.title = (TextView)v.findViewById(R.id.textViewProductListTitle);
            holder.mrp = (TextView)v.findViewById(R.id.textViewProductListMRP);
            holder.image = (ImageView)v.findViewById(R.id.imageViewProductListImage);
            // The holder is kept in the tag so that the branch below can recover it without any
            // findViewById calls.
            v.setTag(holder);


        }
        else{
            holder = (ViewHolder) v.getTag();
        }




        holder.title.setText(tipsList.get(position).getPro_title());
        // The value from getPro_mrp is shown after a fixed prefix, so "499" displays as "Best Deal
        // Rs. 499".
        holder.mrp.setText("Best Deal Rs. "+tipsList.get(position).getPro_mrp());

        // Unlike the category rows, there is no callback here and no progress indicator to hide.
        Picasso.with(mycontext).load("http://shop.example/uploads/products/"+tipsList.get(position).getPro_image()).into(holder.image);

        // The extras are read from tipsList at click time using the position captured at bind
        // time, so they reflect the list's contents when the tap happens.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent myIntent = new Intent(mycontext, NewProductActivity.class);
                myIntent.putExtra("id", tipsList.get(position).getPro_id());
                // This passes the bare image name, not the full URL built for the row image above.
                myIntent.putExtra("image_path", tipsList.get(position).getPro_image());
                myIntent.putExtra("p_name", tipsList.get(position).getPro_title());
                // The same value shown on the price line is sent under the key "discount_price".
                myIntent.putExtra("discount_price", tipsList.get(position).getPro_mrp());
                myIntent.putExtra("p_qty", tipsList.get(position).getP_qty());
                myIntent.putExtra("p_color", tipsList.get(position).getP_color());
                myIntent.putExtra("cat_name", tipsList.get(position).getCat_name());
                myIntent.putExtra("coupon_code", tipsList.get(position).getCoupon_code());
                myIntent.putExtra("offers", tipsList.get(position).getOffers());
                myIntent.putExtra("other_details", tipsList.get(position).getOther_details());
                myIntent.putExtra("p_desc", tipsList.get(position).getP_desc());
                myIntent.putExtra("short_desc", tipsList.get(position).getShort_desc());
                myIntent.putExtra("p_size", tipsList.get(position).getP_size());
                myIntent.putExtra("v_id", tipsList.get(position).getV_id());

                mycontext.startActivity(myIntent);
            }
        });

        // The title repeats the image's Intent extra for extra, so any change to the keys must be
        // made in all three listeners.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent myIntent = new Intent(mycontext, NewProductActivity.class);
                myIntent.putExtra("id", tipsList.get(position).getPro_id());
                myIntent.putExtra("image_path", tipsList.get(position).getPro_image());
                myIntent.putExtra("p_name", tipsList.get(position).getPro_title());
                myIntent.putExtra("discount_price", tipsList.get(position).getPro_mrp());
                myIntent.putExtra("p_qty", tipsList.get(position).getP_qty());
                myIntent.putExtra("p_color", tipsList.get(position).getP_color());
                myIntent.putExtra("cat_name", tipsList.get(position).getCat_name());
                myIntent.putExtra("coupon_code", tipsList.get(position).getCoupon_code());
                myIntent.putExtra("offers", tipsList.get(position).getOffers());
                myIntent.putExtra("other_details", tipsList.get(position).getOther_details());
                myIntent.putExtra("p_desc", tipsList.get(position).getP_desc());
                myIntent.putExtra("short_desc", tipsList.get(position).getShort_desc());
                myIntent.putExtra("p_size", tipsList.get(position).getP_size());
                myIntent.putExtra("v_id", tipsList.get(position).getV_id());

                mycontext.startActivity(myIntent);
            }
        });

        // The price line opens the same detail screen with the same fourteen extras.
        holder.mrp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent myIntent = new Intent(mycontext, NewProductActivity.class);
                myIntent.putExtra("id", tipsList.get(position).getPro_id());
                myIntent.putExtra("image_path", tipsList.get(position).getPro_image());
                myIntent.putExtra("p_name", tipsList.get(position).getPro_title());
                myIntent.putExtra("discount_price", tipsList.get(position).getPro_mrp());
                myIntent.putExtra("p_qty", tipsList.get(position).getP_qty());
                myIntent.putExtra("p_color", tipsList.get(position).getP_color());
                myIntent.putExtra("cat_name", tipsList.get(position).getCat_name());
                myIntent.putExtra("coupon_code", tipsList.get(position).getCoupon_code());
                myIntent.putExtra("offers", tipsList.get(position).getOffers());
                myIntent.putExtra("other_details", tipsList.get(position).getOther_details());
                myIntent.putExtra("p_desc", tipsList.get(position).getP_desc());
                myIntent.putExtra("short_desc", tipsList.get(position).getShort_desc());
                myIntent.putExtra("p_size", tipsList.get(position).getP_size());
                myIntent.putExtra("v_id", tipsList.get(position).getV_id());

                mycontext.startActivity(myIntent);
            }
        });


        return v;

    }

    static class ViewHolder {
        public TextView title;
        public TextView mrp;
        public ImageView image;




    }
}
