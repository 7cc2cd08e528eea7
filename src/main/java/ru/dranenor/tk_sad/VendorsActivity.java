/*
 * Hosts VendorsFragment, which is open to guests, and applies its results: errors go to the shared
 * handlers, and a chosen vendor's token replaces the stored login.
 */
package ru.dranenor.tk_sad;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class VendorsActivity extends AbstractActivity implements VendorsFragment.onCompleteLoading {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Поставщики");
	}

	@Override
	protected boolean isGuestAccess() {
		return true;
	}

	@Override
	protected AbstractFragment getFragment() {
		return VendorsFragment.newInstance();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_vendors, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Opens the login screen with is_vendor set, to add another vendor.
			case R.id.action_add_vendor: {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("is_vendor", true);
				Helper.goActivity(this, intent);
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onError() {
		httpError();
	}

	@Override
	public void onResFalse(int code, String message) {
		httpResFalse(code, message);
	}

	@Override
	public void onChangeToken(String token, String login) {
		Helper.deleteCart(this);
		Helper.writeAuth(this, Helper.getSuperKey(this), token, 2, login);
		mType = Helper.getType(this);
		mToken = Helper.getToken(this);
		mLogin = Helper.getLogin(this);
		updateCartInfo(mToken);
	}
}
