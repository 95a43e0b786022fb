/*
 * Shows a list of branches, each with a name, a title and a Glide-loaded logo, and lets the user
 * act on a branch. Tapping the navigation icon opens NavigationActivity with the branch's name and
 * coordinates. Tapping the card centres a MapView on that branch with a marker; the MapView is
 * supplied by the caller and shared by all rows. Each bind also fades the card in and slides it
 * from a side chosen by comparing the position with the previously bound one.
 */
package com.draranor.dotbnc.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.draranor.dotbnc.Activities.NavigationActivity;
import com.draranor.dotbnc.Model.OurBranche;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.AnimationUtil;

import java.util.List;

public class OurBranchesAdapterRecycler extends RecyclerView.Adapter<OurBranchesAdapterRecycler.ViewHolder> {

    private List<OurBranche> OurBranches;
    private Context activity;
    int previous_position = 0;
    /**
     * Overwritten on every bind, so together with lat and lng it holds the values of the row bound
     * last, not of any particular row.
     */
    String brnch;
    /**
     * The single map passed in by the caller; every ViewHolder is pointed at this same instance
     * during binding.
     */
    MapView __mapView;
    double lat=0,lng=0;

    public OurBranchesAdapterRecycler(List<OurBranche> OurBranches, Context activity,MapView mapView) {
        this.OurBranches = OurBranches;
        this.activity = activity;
        this.__mapView=mapView;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView bannerText, noOfMallStoresTV;
        public ImageView bannerImage,navImage;
        public MapView mapView;
        CardView _cardView;

        //provide a reference to views for each data item
        public ViewHolder(View view) {
            super(view);
            bannerText = view.findViewById(R.id.OurBrandnameTV); //bind views here
            noOfMallStoresTV = view.findViewById(R.id.noOfMallStoresTV);
            _cardView = view.findViewById(R.id.cardlayout_ourBrands);
            bannerImage = view.findViewById(R.id.logoIV);
            navImage = view.findViewById(R.id.navImage);
        }
    }

    @Override
    public OurBranchesAdapterRecycler.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ourbranches_list_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final OurBranche OurBranche = OurBranches.get(position);
        //bind data with your viewholder
        holder.noOfMallStoresTV.setText(OurBranche.getBranchName());
        holder.bannerText.setText(OurBranche.getBranchTitle());
        brnch=OurBranche.getBranchTitle();
        // Latitude and longitude must be numeric strings; parseDouble throws for null and for text
        // it cannot read.
        lat = Double.parseDouble((OurBranche.getLatitude()));
        lng = Double.parseDouble((OurBranche.getLongitude()));

        // A snapshot of this row's name and coordinates that both click listeners capture, because
        // the shared lat and lng fields change when other rows bind. Example: {"Main", "25.2",
        // "55.3"}.
        final String[] latlng = new String[] {  OurBranche.getBranchName(),String.valueOf(lat),String.valueOf(lng) };

        String img_url = OurBranche.getBranchImg();
        // Only spaces are escaped, e.g. "logo one.png" becomes "logo%20one.png"; other characters
        // pass through unchanged.
        String imgURL = img_url.replaceAll(" ", "%20");
        Log.d("bannerimg : ", imgURL);

        holder.mapView= __mapView;
        try {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.ic_loading);
            options.error(R.drawable.ic_logo_circle);
            Glide.with(activity)
                    .load(imgURL)
                    .apply(options)
                    .into(holder.bannerImage);
        }catch (IllegalArgumentException ex){};
        holder.navImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the title as "Name" and the three-element array as "Latlng".
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the stored Context is not an
                // Activity.
                activity.startActivity(new Intent(activity.getApplicationContext(), NavigationActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("Name", OurBranche.getBranchTitle()).putExtra("Latlng",latlng));
            }
        });
        holder._cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tests this row's own coordinates; a branch exactly at 0 latitude or 0 longitude
                // is skipped.
                if(Double.parseDouble(latlng[1])!=0 && Double.parseDouble(latlng[2])!=0) {
                    {
                        // MapView needs its lifecycle forwarded. onCreate comes first so that
                        // getMapAsync has a map to deliver, and onResume afterwards starts it
                        // running.
                        holder.mapView.onCreate(null);
                        holder.mapView.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                double lati = Double.parseDouble(latlng[1]);
                                double lngi = Double.parseDouble(latlng[2]);
                                LatLng latLng = new LatLng(lati, lngi);
                                // Places a marker titled with the branch name at the row's
                                // coordinates, then animates the camera there at zoom level 15.
                                googleMap.addMarker(new MarkerOptions().position(latLng).title(OurBranche.getBranchName()));
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                            }
                        });
                        holder.mapView.onResume();
                    }
                }
            }
        });

        // Each bind replays the fade-in on this row's card, and the slide below runs in addition.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fadein);
        holder._cardView.startAnimation(animation);
        // Animate list items as SlideIn
        if (position > previous_position) {
            // Scroll Down
            AnimationUtil.animateX(holder, true);

        } else {
            // Scroll Up
            AnimationUtil.animateX(holder, false);
        }
        // Remembered so the next bind can tell the direction: binding 6 after 5 slides with true,
        // and binding 4 after 5 slides with false.
        previous_position = position;

    }

    @Override
    public int getItemCount() {
        return this.OurBranches.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder created for one
        // position is only reused for that same position.
        return position;
    }

}
