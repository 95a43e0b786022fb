/*
 * Lists brands with a name, a branch count and a Glide-loaded logo, and routes taps from each row.
 * Tapping the top area shows a dialog when the branch count is "0". Otherwise it opens
 * OurBrandsDetails with the brand's URL, its name and a menu file name derived from a
 * five-character brand code in that URL. The Facebook icon opens a social link through
 * openSocialNetwork, which tries the app address first and then the web address. Rows fade in and
 * slide from a side picked by comparing the position with the previously bound one.
 */
package com.draranor.dotbnc.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.dotbnc.Activities.OurBrandsDetails;
import com.draranor.dotbnc.Model.OurBrand;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.AnimationUtil;
import com.draranor.dotbnc.Utils.Config;

import java.util.List;

public class OurBrandsAdapterRecycler extends RecyclerView.Adapter<OurBrandsAdapterRecycler.ViewHolder> {

    private List<OurBrand> ourBrands;
    private Context activity;
    int previous_position = 0;
    /**
     * Assigned in every ViewHolder constructor, so it refers to the card of the most recently
     * created holder rather than to the row being bound.
     */
    private CardView _cardView;

    public OurBrandsAdapterRecycler(List<OurBrand> OurBrands, Context app) {
        this.ourBrands = OurBrands;
        this.activity = app;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView bannerText, noOfMallStoresTV;
        public ImageView bannerImage, igImg, fbImg, twtImg;
        public RelativeLayout branddetail_top;

        //provide a reference to views for each data item
        public ViewHolder(View view) {
            super(view);
            bannerText = view.findViewById(R.id.OurBrandnameTV); //bind views here
            noOfMallStoresTV = view.findViewById(R.id.noOfMallStoresTV);
            _cardView = view.findViewById(R.id.cardlayout_ourBrands);
            bannerImage = view.findViewById(R.id.logoIV);
            branddetail_top = view.findViewById(R.id.branddetail_top);

            fbImg = view.findViewById(R.id.fbImg);
            igImg = view.findViewById(R.id.igImg);
            twtImg = view.findViewById(R.id.twtImg);
        }
    }

    @Override
    public OurBrandsAdapterRecycler.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ourbrands_list_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final OurBrand ourBrand = ourBrands.get(position);
        //bind data with your viewholder
        holder.bannerText.setText(ourBrand.getBrandName());
        // The count is a String, as its equalsIgnoreCase use below shows, so setText displays it
        // as given rather than treating it as a resource id.
        holder.noOfMallStoresTV.setText(ourBrand.getNoOfBranches() );

        String img_url = ourBrand.getBrandImage();
        // Only spaces are escaped, e.g. "brand logo.png" becomes "brand%20logo.png".
        String imgURL = img_url.replaceAll(" ", "%20");
        Log.d("bannerimg : ", imgURL);

            try {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.ic_loading);
                options.error(R.drawable.ic_logo_circle);
                // Glide.with throws IllegalArgumentException for a destroyed Activity; the catch
                // drops the load and leaves the image view as it was.
                Glide.with(activity)
                        .load(imgURL)
                        .apply(options)
                        .into(holder.bannerImage);
            } catch (IllegalArgumentException ex) {
            }

        holder.branddetail_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A count of exactly "0", in any letter case, shows the dialog instead of
                    // opening the details screen.
                    if(ourBrand.getNoOfBranches().equalsIgnoreCase("0")) {
                        // Built on the tapped view's Activity context: the adapter's context is the
                        // application context, on which a dialog cannot be shown.
                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                        builder.setTitle(activity.getText(R.string.No_branches));
                        builder.setMessage(activity.getText(R.string.no_branches_toShow));
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override

                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Dismissing the dialog is the only action of its single OK
                                // button.
                                dialogInterface.cancel();
                            }

                        });
                        builder.show();
                    }else {
                        // This fallback menu name is kept when the brand URL is empty or when its
                        // code matches none of the three codes checked below.
                        String MenuUrl = "default.pdf";
                        if (ourBrand.getBrandsURL().length() > 0) {
                            String brandcode = ourBrand.getBrandsURL();
                            // Takes the five characters after "&Brand=", where 7 is that marker's
                            // length. For "...&Brand=10006&x=1" this gives "10006". If the marker
                            // is missing, indexOf returns -1 and characters 6 to 10 of the URL are
                            // taken instead.
                            brandcode = brandcode.substring(brandcode.indexOf("&Brand=") + 7, brandcode.indexOf("&Brand=") + 12).trim();
                            if (brandcode.equalsIgnoreCase("10003")) {
                                // Each matched code picks a menu name from string resources and
                                // appends ".pdf" to it.
                                MenuUrl = activity.getString(R.string.ab_menu) + ".pdf";
                            } else if (brandcode.equalsIgnoreCase("10006")) {
                                MenuUrl = activity.getString(R.string.cg_menu) + ".pdf";
                            } else if (brandcode.equalsIgnoreCase("10008")) {
                                MenuUrl = activity.getString(R.string.ob_menu) + ".pdf";
                            }
                        }
                        // Passes the extras "BranchesURL", "BrandName" and "MenuUrl". NEW_TASK is
                        // set because the start goes through the stored Context rather than
                        // through an Activity.
                        Intent intent = new Intent(activity.getApplicationContext(), OurBrandsDetails.class);
                        intent.putExtra("BranchesURL", ourBrand.getBrandsURL());
                        intent.putExtra("BrandName", ourBrand.getBrandName());
                        intent.putExtra("MenuUrl", MenuUrl);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }catch(IllegalStateException ise)
                {
                    // Reached only when an IllegalStateException is thrown inside this handler;
                    // the user sees the same no-branches text that the dialog uses.
                    Toast.makeText(activity.getApplicationContext(),activity.getText(R.string.no_branches_toShow),Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.fbImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Replaces the empty listener set just above, since a view keeps only its last click
        // listener.
        holder.fbImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String FBAddressComplete = Config.FBAddressComplete;
                String FBAddressURI = Config.FBAddressURI;

                if (ourBrand.getBrandsURL().length() > 0) {
                    String brandcode = ourBrand.getBrandsURL();
                    brandcode = brandcode.substring(brandcode.indexOf("&Brand=") + 7, brandcode.indexOf("&Brand=") + 12).trim();
                    // Runs only when the brand URL is non-empty; the app-scheme address from
                    // Config is tried before the full web address.
                    openSocialNetwork(activity.getApplicationContext(), "fb", FBAddressURI, FBAddressComplete);
                }
            }
        });

        holder.twtImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String TwitterComplete = Config.TwitterComplete;
                String TwitterURI = Config.TwitterURI;

                if (ourBrand.getBrandsURL().length() > 0) {
                    String brandcode = ourBrand.getBrandsURL();
                    brandcode = brandcode.substring(brandcode.indexOf("&Brand=") + 7, brandcode.indexOf("&Brand=") + 12).trim();
                }
            }
        });

        holder.igImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String InstaComplete = Config.InstaComplete;
                String InstaURI = Config.InstaURI;

                if (ourBrand.getBrandsURL().length() > 0) {
                    String brandcode = ourBrand.getBrandsURL();
                    brandcode = brandcode.substring(brandcode.indexOf("&Brand=") + 7, brandcode.indexOf("&Brand=") + 12).trim();
                }
            }
        });

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fadein);
        _cardView.startAnimation(animation);
        // Animate list items as SlideIn
        if (position > previous_position) {
            // Scroll Down
            AnimationUtil.animateX(holder, true);

        } else {
            // Scroll Up
            AnimationUtil.animateX(holder, false);
        }
        // Stored for the next bind: position 8 after 7 slides with true, and 6 after 7 slides with
        // false.
        previous_position = position;

    }

    /**
     * Any exception from the first start, such as ActivityNotFoundException when nothing handles
     * the app address, triggers the web fallback. An exception from the fallback start propagates
     * to the caller.
     */
    public static void openSocialNetwork(Context context, String s, String Selftring, String completeString) {
        try {
            // try the app link first; both intents are new tasks, as the caller passes the
            // application context
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Selftring)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            // fall back to the web address
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(completeString)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public int getItemCount() {
        return this.ourBrands.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so holders are reused only at the position they
        // were created for.
        return position;
    }

}
