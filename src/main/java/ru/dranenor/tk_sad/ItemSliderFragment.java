/*
 * Shows one product photo as a slider page and lets the user switch to a full-size copy or save it
 * to the device. newInstance packs the image URL, product name, article and download flag into
 * arguments. onCreate reads them back and derives the full-size URL, and onCreateView wires the
 * buttons and starts the first load. loadImage shows a spinner while Glide loads, then swaps in
 * the image, and retries failed loads against a counter kept for the fragment's lifetime. Saving
 * goes through the system DownloadManager, using a request from the public static
 * getRequestDownloadImage, which other code can also call.
 */
package ru.dranenor.tk_sad;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.wang.avi.AVLoadingIndicatorView;

public class ItemSliderFragment extends Fragment {
    private Context mContext;
    protected String mImage;
    protected String mImageFull;
    private String mProdName;
    private String mProdArt;
    protected boolean isLarge;
    /**
     * Counts failed loads across every loadImage call and is never reset, so the first load and
     * later full-size loads share one retry budget.
     */
    private int countErros = 0;
    private DownloadManager mDownloadManager;
    private boolean mIsShow;//можно ли скачивать фотографию
    private ImageView mImgView;
    private AVLoadingIndicatorView mLoader;

    /**
     * product must not be null, since its name and art are read here; these argument keys are the
     * ones onCreate reads back.
     */
    public static ItemSliderFragment newInstance(String image, ProductEntity product, boolean isShow){
        ItemSliderFragment fragment = new ItemSliderFragment();
        Bundle args = new Bundle();
        args.putString("image", image);
        args.putString("product_name", product.name);
        args.putString("product_art", product.art);
        args.putBoolean("show", isShow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be present, as newInstance guarantees; a null image string would throw at
        // the replace below.
        this.mImage = args.getString("image");
        // The large view loads the full-size copy, as getRequestDownloadImage does.
        this.mImageFull = mImage.replace("/g2/", "/g1/");
        this.mProdName = args.getString("product_name");
        this.mProdArt = args.getString("product_art");
        this.mIsShow = args.getBoolean("show");
        this.mContext = getActivity();
        // Fetched once here and reused by every downloadImage call.
        this.mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Shows the spinner and hides the image until Glide reports back; the listener then either
     * shows the result, retries, or falls back to a placeholder.
     */
    protected void loadImage(final String image){
        mLoader.setVisibility(View.VISIBLE);
        mImgView.setVisibility(View.INVISIBLE);

        // With disk caching off, no copy is written to or read from Glide's disk cache, so each
        // attempt, retries included, fetches the source again.
        RequestBuilder<Drawable> request = Glide
                .with(mContext)
                .load(image)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                //пробуем загрузить ещё раз
                if(isAdded() && countErros <= 3){
                    // Glide refuses a load started inside its own callback, so the retry is posted.
                    mImgView.post(() -> { if (isAdded()) loadImage(image); });
                    // The counter is checked before it is raised, so counts 0 through 3 pass: four
                    // retries, five attempts in all, before the placeholder branch runs.
                    countErros++;
                }
                else if(isAdded()){
                    mLoader.setVisibility(View.GONE);
                    // Once retries are spent, the bundled noimage drawable takes the photo's
                    // place.
                    mImgView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.noimage));
                    mImgView.setVisibility(View.VISIBLE);
                }
                // Returning false lets Glide go on with its default handling of the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // A result that arrives after the fragment is detached leaves the views untouched.
                if(isAdded()){
                    mLoader.setVisibility(View.GONE);
                    mImgView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        }).into(mImgView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.item_product_slider, container, false);
        mImgView = rootView.findViewById(R.id.image);
        mLoader = rootView.findViewById(R.id.loader);
        ImageButton downloadBtn = rootView.findViewById(R.id.download);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadImage();
            }
        });
        // The download button appears only when the flag passed to newInstance allows it.
        downloadBtn.setVisibility(mIsShow ? View.VISIBLE : View.GONE);

        ImageButton largeBtn = rootView.findViewById(R.id.large);
        largeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoader.setVisibility(View.VISIBLE);
                mImgView.setVisibility(View.GONE);
                // Loads the full-size URL into the same view, and the error counter carries over
                // from earlier loads.
                loadImage(mImageFull);
            }
        });
        // The first load always uses the smaller image URL from the arguments.
        loadImage(mImage);
        return rootView;
    }

    private void downloadImage(){
        // Passes mImage rather than mImageFull, but getRequestDownloadImage makes the same /g2/ to
        // /g1/ swap, so the full-size file is saved.
        mDownloadManager.enqueue(getRequestDownloadImage(mContext, mImage, mProdName, mProdArt));
        //инфо сообщение
        Toast.makeText(mContext, "\u0424\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u044f \u0437\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u0442\u0441\u044f", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is checked and requestCode is ignored; a grant starts the
        // download, and any other outcome does nothing.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            downloadImage();
    }

    public static DownloadManager.Request getRequestDownloadImage(Context context, String image, String name, String art){
        String replace = "/g1/";
        // Example: img/g2/42.jpg becomes img/g1/42.jpg. replace swaps every occurrence, and a URL
        // without /g2/ is used unchanged.
        String imageMax = image.replace("/g2/", replace);
        String[] arrayImage = imageMax.split("/");
        // The last path segment becomes the file name, 42.jpg in the example; split drops trailing
        // empty parts, so a trailing slash yields the segment before it.
        String file_name = arrayImage[arrayImage.length-1];
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageMax));
        request.setTitle("\u0424\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u044f \"" + name + " - " + art + "\"");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file lands in the app's own external files directory under Downloads, and the
        // notification stays visible after the download completes.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, file_name);
        return request;
    }
}
