/*
 * Shows the confirmation screen for a placed order: getMyIntent packs the order number, onCreate
 * puts it in the action bar title, and both the home action and the back button lead to the
 * catalog screen.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class SuccessOrderActivity extends AbstractActivity {
    private static final String ORDER = "order";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no "order" extra the default 0 is used, so the title reads "Заказ №0".
        long order = getIntent().getLongExtra(ORDER,0L);
        mActionBar.setTitle("Заказ №" + order);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This item's id is the one onOptionsItemSelected matches to go to the catalog.
        MenuItem item = menu.add(Menu.NONE,R.id.action_home,1,R.string.action_home);
        item.setIcon(R.drawable.ic_home_toolbar);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    public static Intent getMyIntent(Context context, long order){
        Intent intent = new Intent(context,SuccessOrderActivity.class);
        intent.putExtra(ORDER,order);
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.action_home){
            Helper.goActivity(this, new Intent(this,GlobalCatalogActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never simply closes this screen; it always opens the
        // catalog.
        Helper.goActivity(this, new Intent(this,GlobalCatalogActivity.class));
    }

    @Override
    protected AbstractFragment getFragment() {
        return PageFragment.newInstance(R.raw.success_order);
    }

    @Override
    protected boolean isBackSupport() {
        return false;
    }

    @Override
    protected boolean isGuestAccess() {
        return true;
    }


}
