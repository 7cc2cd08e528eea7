/*
 * Hosts the tracking history of one package. getMyIntent packs the package's track id and number
 * into the intent. The title shows the "ttn" extra, and the fragment gets the "track_id" extra.
 * Fragment errors go to the inherited HTTP handlers.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PackageDetailActivity extends AbstractActivity implements
        PackageDetailFragment.onCompleteLoading {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set title actionbar
        setTitle("Посылка - " + getIntent().getStringExtra("ttn"));
    }

    @Override
    protected AbstractFragment getFragment() {
        return PackageDetailFragment.newInstance(
                getIntent().getStringExtra("track_id"));
    }

    /**
     * Building the intent here keeps the two extras' keys in step with onCreate and getFragment.
     */
    public static Intent getMyIntent(Context context, PackageEntity item) {
        Intent myIntent = new Intent(context, PackageDetailActivity.class);
        myIntent.putExtra("track_id", item.track_id);
        myIntent.putExtra("ttn", item.ttn);
        return myIntent;
    }

    @Override
    public void onError() {
        httpError();
    }

    @Override
    public void onResFalse(int code, String error) {
        httpResFalseRedirect(code, error);
    }
}
