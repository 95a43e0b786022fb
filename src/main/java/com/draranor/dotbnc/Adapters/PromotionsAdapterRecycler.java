/*
 * Shows promotion banners, each with a text line and a Glide-loaded image, and slides each row in
 * from a side chosen by comparing its position with the previously bound one. Also writes a bitmap
 * to a PNG in the app's external pictures folder, named with a timestamp, and returns its file
 * Uri.
 */
package com.draranor.dotbnc.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.dotbnc.Model.Promotion;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.AnimationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PromotionsAdapterRecycler extends RecyclerView.Adapter<PromotionsAdapterRecycler.ViewHolder> {

    private List<Promotion> promotions;
    private Context context;
    /**
     * Position of the previously bound row, used to pick the slide direction. It starts at 0, so
     * the first bind at position 0 slides with false.
     */
    int previous_position = 0;

    public PromotionsAdapterRecycler(List<Promotion> promotions, Context context) {
        this.promotions = promotions;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView bannerText;
        public ImageView bannerImage;

        //provide a reference to views for each data item
        public ViewHolder(View view) {
            super(view);
            bannerText = view.findViewById(R.id.bannerText); //bind views here
            bannerImage = view.findViewById(R.id.bannerImageView);
        }
    }

    @Override
    public PromotionsAdapterRecycler.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.promotions_new, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions come from RecyclerView and must lie within the list passed to the constructor.
        Promotion promotion = promotions.get(position);
        //bind data with your viewholder
        holder.bannerText.setText(promotion.getBannerString());

        String img_url = promotion.getBannerImage();
        // Only spaces are escaped, e.g. "summer sale.jpg" becomes "summer%20sale.jpg".
        String imgURL = img_url.replaceAll(" ", "%20");
        Log.d("bannerimg : ", imgURL);
        try {

            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.ic_loading);
            options.error(R.drawable.ic_logo_circle);
            // Glide.with throws IllegalArgumentException for a destroyed Activity; the empty catch
            // drops that load and leaves the image view unchanged.
            Glide.with(context)
                    .load(imgURL)
                    .apply(options)
                    .into(holder.bannerImage);
        }catch (IllegalArgumentException ex){};

        // Animate list items as SlideIn
        if (position > previous_position) {
            // Scroll Down
            AnimationUtil.animateX(holder, true);
        } else {
            // Scroll Up
            AnimationUtil.animateX(holder, false);
        }
        // Stored so the next bind can compare: binding 3 after 2 passes true, and binding 1 after
        // 2 passes false.
        previous_position = position;

    }

    private void downlaodItem(ImageView image) throws IOException {
        Bitmap bm = ((BitmapDrawable) image.getDrawable()).getBitmap();

        System.out.println("Hello lets save some images..");
        File path = Environment.getExternalStorageDirectory();
        String appName;
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "Unknown");
        File file = new File(path.getAbsolutePath() + "/" + appName + "Promotions");
        file.mkdirs();

        String filename = String.format("%d.jpg", System.currentTimeMillis());
        File outFile = new File(file, filename);//file name by date
        FileOutputStream outStream = new FileOutputStream(outFile);
        bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        outStream.flush();
        outStream.close();
        updateGallery(outFile);
    }

    private void updateGallery(File file) {
        Intent camera_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        camera_intent.setData(Uri.fromFile(file));
        context.sendBroadcast(camera_intent);
        Toast.makeText(context.getApplicationContext(), context.getText(R.string.savedToGallery), Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call creates a new file named with the current time in milliseconds and returns a file
     * Uri to it. On IOException it prints the stack trace and returns null. The quality value 90
     * is ignored because PNG is lossless.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // Use methods on Context to access package-specific directories on external storage.
            File file = new File(context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            // The stream is closed before the Uri is built, so all compressed bytes are in the
            // file when a caller reads it.
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list itself, so a change to that list must be followed by a
        // notify call before RecyclerView sees it.
        return this.promotions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Gives every position its own view type, so a holder is only reused at the position it
        // was created for.
        return position;
    }


}
