/*
 * Shows a list of CategoryModel items as list rows, each with the category title and an image that
 * Picasso loads from a fixed base path plus the item's image name. The row's progress bar is
 * hidden once that load ends, whether it worked or failed. Rows are recycled through a ViewHolder
 * kept in each view's tag, and the shared holder field is reassigned on every getView call.
 * Tapping a row's image or title opens ProductListActivity with the category's id under the extra
 * "id".
 */
package com.dorrono.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrono.model.CategoryModel;
import com.dorrono.shopping.ProductListActivity;
import com.dorrono.shopping.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<CategoryModel>{

    /**
     * Obtained once in the constructor and used only to inflate new rows.
     */
    LayoutInflater vi;

    /**
     * Layout id inflated for each new row; it must contain the title, image and progress bar ids
     * looked up in getView.
     */
    int Resource;

    /**
     * Holds whichever row getView bound last, so it is only valid during a single getView call.
     */
    ViewHolder holder;

    /**
     * The same list handed to the superclass, so the positions the adapter passes index straight
     * into it.
     */
    private ArrayList<CategoryModel> tipsList;

    Context mycontext;

    public CategoryAdapter(Context context, int resource, ArrayList<CategoryModel> object) {
        super(context, resource,object);


        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Resource = resource;

        tipsList = object;
        mycontext = context;
    }

    /**
     * A recycled view skips inflation and id lookups. Text, image and click listeners are set
     * again on every call, because a reused row still carries the previous item's content and
     * listeners.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        View v = convertView;


        if (v == null)
        {

            try
            {
                holder = new ViewHolder();

                v = vi.inflate(Resource, null);

            }
            catch(Exception e){}

            holder.title = (TextView)v.findViewById(R.id.textViewCatTextItem);
            holder.image = (ImageView)v.findViewById(R.id.imageViewCatImageItem);
            holder.progressBar = (ProgressBar)v.findViewById(R.id.progressBarloadcat);
            // Storing the holder in the tag lets later recycled passes skip findViewById.
            v.setTag(holder);


        }
        else{
            // A recycled row brings back the holder that was created when it was first inflated.
            holder = (ViewHolder) v.getTag();
        }

        // The shared holder field moves on to other rows before the image load finishes
        final ViewHolder rowHolder = holder;


        holder.title.setText(tipsList.get(position).getCat_title());
        // The image URL is the fixed base path with the item's image name appended. Both callbacks
        // hide the progress bar, so the spinner goes away on a failed download too.
        Picasso.with(mycontext).load("http://shop.example/images/"+tipsList.get(position).getImage()).into(holder.image, new Callback() {
            @Override
            public void onSuccess() {

                rowHolder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                rowHolder.progressBar.setVisibility(View.GONE);
            }
        });

        // A new listener is set on each bind so that a click uses this call's position, not the
        // position the recycled row showed before.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent myIntent = new Intent(mycontext, ProductListActivity.class);
                myIntent.putExtra("id", tipsList.get(position).getCat_id());
                mycontext.startActivity(myIntent);
            }
        });

        // The title opens the same screen with the same id as the image.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent myIntent = new Intent(mycontext, ProductListActivity.class);
                myIntent.putExtra("id", tipsList.get(position).getCat_id());
                mycontext.startActivity(myIntent);
            }
        });

        return v;

    }

    static class ViewHolder {
        public TextView title;
        public ImageView image;
        public ProgressBar progressBar;



    }
}
