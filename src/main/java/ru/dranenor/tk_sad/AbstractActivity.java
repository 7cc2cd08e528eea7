/*
 * Shared base for the app's screens: it builds the toolbar, left drawer and content fragment, lets
 * a screen open only with a stored token or a guest flag, and keeps a cart total bar at the bottom
 * in step with the stored cart figures. onCreate reads type, token and login through Helper and
 * runs the auth check; only then does it wire the drawer and add the subclass fragment, while
 * onResume redraws the cart bar. Drawer taps arrive in onDrawerLeftItemSelected and mostly start
 * other activities through Helper.goActivity. Share, vendors, invite and the order check first run
 * Retrofit calls that show mLoadDialog and dismiss it in their callbacks. Transport failures go to
 * httpError, and several false-status replies go to httpResFalse, where code 1 clears the login.
 */
package ru.dranenor.tk_sad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.Set;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Subclasses must supply the content fragment and may override getResLayout, isBackSupport and
 * isShowCartInfo. The class also acts as the drawer's listener, so the drawer fragment reports
 * item taps back here.
 */
public abstract class AbstractActivity extends AppCompatActivity implements FragmentLeftDrawer.DrawerLeftListener {
    /**
     * Drawer fragment looked up in the layout by initLeftDrawer; it stays null when onCreate skips
     * setup.
     */
    protected FragmentLeftDrawer drawerLeftFragment;

    protected ActionBar mActionBar;
    protected Toolbar mToolbar;
    protected DrawerLayout mDrawer;

    /**
     * Fragment returned by getFragment; it is only added when the container holds no fragment yet.
     */
    protected AbstractFragment mFragment;

    /**
     * Login state cached from Helper. onCreate and isAuth refresh token and type, and the exit
     * drawer action clears token and super key; the network calls below send these cached values.
     */
    protected String mToken;
    protected String mSuperKey;
    protected String mLogin;
    protected int mType;

    /**
     * Progress dialog of the running request. onPause dismisses and clears it, so callbacks that
     * arrive later find null and skip their dismiss.
     */
    private ProgressDialog mLoadDialog;

    /**
     * Custom title view inside the toolbar, used by setTitle only for the activity_main layout.
     */
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first: every findViewById below, and the drawer fragment looked up in
        // initLeftDrawer, depend on this layout.
        setContentView(getResLayout());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);

        // Type and token are read again inside isAuth; mLogin is only read here.
        mType = Helper.getType(this);
        mToken = Helper.getToken(this);
        mLogin = Helper.getLogin(this);
        mActionBar = getSupportActionBar();

        // When the user is neither a guest nor logged in, isAuth(true) has already started the
        // catalog screen and finished this one. The drawer and fragment setup is then skipped and
        // mSuperKey stays unread.
        if (isGuestAccess() || isAuth(true)) {

            if (isBackSupport()) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeButtonEnabled(true);
            }

            mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            initLeftDrawer();

            mFragment = getFragment();

            if (mFragment != null) {

                FragmentManager fragmentManager = getSupportFragmentManager();

                // After a recreation the fragment manager restores the earlier fragment into the
                // container, so a new one is added only on a first start; adding it every time
                // would stack two fragments.
                if (fragmentManager.findFragmentById(R.id.container) == null) {
                    fragmentManager.beginTransaction()
                            .add(R.id.container, mFragment)
                            .commit();
                }
            }

            // Read only on the set-up path; actionVendors sends it to the server.
            mSuperKey = Helper.getSuperKey(this);

        }
    }

    /**
     * Returns the fragment shown in R.id.container; null means no fragment is added.
     */
    protected abstract AbstractFragment getFragment();

    protected boolean isBackSupport() {
        return true;
    }

    /**
     * The activity_main layout shows the title in its own toolbar TextView, so the action bar
     * title is cleared to avoid showing it twice; other layouts use the action bar title.
     */
    protected void setTitle(String title) {
        if (getResLayout() == R.layout.activity_main) {
            mTitle.setText(title);
            mActionBar.setTitle(null);
        } else
            mActionBar.setTitle(title);
    }

    protected int getResLayout() {
        return R.layout.activity_main;
    }

    /**
     * Expects a FragmentLeftDrawer declared in the layout under fragment_left_drawer, and mDrawer
     * already set by onCreate; isBackSupport is passed on to its setUp.
     */
    protected void initLeftDrawer() {
        drawerLeftFragment = (FragmentLeftDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_left_drawer);
        drawerLeftFragment.setUp(R.id.fragment_left_drawer, mDrawer, mToolbar, isBackSupport());
        drawerLeftFragment.setDrawerListener(this);
    }

    /**
     * Asks the drawer to refresh its adapter; does nothing when setup was skipped, because the
     * field is then null.
     */
    public void fragmentCreatedTokens() {
        if (drawerLeftFragment != null)
            drawerLeftFragment.updateAdapter();
    }

    public boolean isCatalogShow() {
        return true;
    }

    /**
     * Subclasses return false to keep onResume from drawing the cart bar.
     */
    public boolean isShowCartInfo() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redrawn on every resume, so cart changes made on other screens show when the user
        // returns.
        if (isShowCartInfo())
            showCartInfo();
    }

    /**
     * Shows or hides the bottom total bar from the cost and count stored by Helper; both must be
     * non-zero for it to show. While the bar is visible, the content's scroll container gets 55dp
     * of bottom padding so the last items are not hidden under it; hiding the bar removes that
     * padding. Example: count 3 and cost 1500 give a text naming 3 and 1500, while count 0 or cost
     * 0 hides the bar.
     */
    protected void showCartInfo() {
        int cost = Helper.getCartCost(this);
        int count = Helper.getCartCount(this);

        LinearLayout total_block = (LinearLayout) findViewById(R.id.total_block);

        ViewGroup scrollView = null;
        // The fragment in the container supplies the view to pad; the scroll view is searched for
        // starting from its parent.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment != null && currentFragment.getView() != null) {
            // Prefer the scroll view inside the fragment's parent, else the parent itself
            scrollView = Helper.findScrollView((ViewGroup) currentFragment.getView().getParent());
            if (scrollView == null)
                scrollView = (ViewGroup) currentFragment.getView().getParent();
        }

        if (cost != 0 && count != 0) {
            final TextView total_text = (TextView) findViewById(R.id.total_text);
            Button total_button = (Button) findViewById(R.id.total_button);

            if (scrollView != null && !(scrollView instanceof ViewPager)) {
                // With clipping off, content scrolls through the padded area, so the padding only
                // adds room after the last item instead of a blank strip over the content.
                scrollView.setClipToPadding(false);
                scrollView.setPadding(0, 0, 0, Helper.dpToPx(this, 55));
            }

            // The font is loaded from assets again on every call.
            total_text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
            total_text.setText("Итого " + count + " шт. на " + cost + " руб");

            total_block.setVisibility(View.VISIBLE);

            final AbstractActivity context = this;

            // Listeners are set again on every call, each replacing the previous one, so repeated
            // resumes do not stack handlers.
            total_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CartActivity.class);
                    intent.putExtra("is_guest", isGuestAccess());
                    Helper.goActivity(context, intent);
                }
            });

            total_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stored in the shared field so onPause can dismiss it if the activity leaves
                    // before the reply arrives.
                    mLoadDialog = ProgressDialog.show(context, null, "Загрузка...", true);

                    // The server decides whether an order may be placed now; only a reply with
                    // status true opens SendOrderActivity, passing the guest flag on.
                    ApiHttp.getInstance().getApi().create(SystemApi.class).isCanOrder(mToken, "ru.dranenor.tk_sad")
                            .enqueue(new Callback<ResponseStatus>() {
                                @Override
                                public void onResponse(Response<ResponseStatus> response, Retrofit retrofit) {
                                    if (mLoadDialog != null)
                                        mLoadDialog.dismiss();

                                    ResponseStatus body = response.body();

                                    // A null body, as with an error HTTP status, falls through
                                    // both branches: the dialog closes and nothing else is shown.
                                    if (body != null && body.status) {

                                        Intent intent = new Intent(context, SendOrderActivity.class);
                                        intent.putExtra("is_guest", isGuestAccess());
                                        Helper.goActivity(context, intent);

                                    } else if (body != null) {

                                        // A dialog cannot be shown on a finishing activity, so the
                                        // refusal message is dropped in that case.
                                        if (isFinishing())
                                            return;

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle("Внимание!");
                                        builder.setCancelable(true);
                                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                        // When ordering is refused, the server's message text is
                                        // shown as given.
                                        builder.setMessage(body.message);
                                        builder.show();

                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    if (mLoadDialog != null)
                                        mLoadDialog.dismiss();
                                    // Reached on network failures and timeouts, not on server
                                    // replies.
                                    httpError();
                                }
                            });

                }
            });

        } else {
            total_block.setVisibility(View.GONE);
            if (scrollView != null && !(scrollView instanceof ViewPager))
                scrollView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Guest mode is carried per screen in the is_guest intent extra and defaults to false, which
     * is why the cart and order navigation here forwards it.
     */
    protected boolean isGuestAccess() {
        return getIntent().getBooleanExtra("is_guest", false);
    }

    /**
     * Counts as logged in when a token exists and the stored type is zero or more: type 0 with a
     * token passes, type -1 fails. With isRedirect set and no guest flag, a failed check opens the
     * catalog screen with the auth extra and finishes this activity. Callers must then stop their
     * own setup when it returns false.
     */
    protected boolean isAuth(boolean isRedirect) {
        mType = Helper.getType(this);
        mToken = Helper.getToken(this);

        boolean isAuth = (mToken != null && mType >= 0);

        if (isRedirect && !isAuth && !isGuestAccess()) {
            Intent intent = new Intent(this, GlobalCatalogActivity.class);
            intent.putExtra("auth", true);
            startActivity(intent);
            finish();
        }

        return isAuth;
    }

    /**
     * Fetches the server cart total for the given token. On a status true reply it stores count
     * and cost and redraws the bar; failures are ignored, so the stored figures stay as they were.
     */
    protected void updateCartInfo(String token) {
        final AbstractActivity context = this;
        ApiHttp.getInstance().getApi().create(SystemApi.class).getCartTotal(token, "ru.dranenor.tk_sad")
                .enqueue(new Callback<ResponseCartTotal>() {
                    @Override
                    public void onResponse(Response<ResponseCartTotal> response, Retrofit retrofit) {

                        ResponseCartTotal body = response.body();

                        if (body != null && body.status) {

                            // A coupon bonus is subtracted only when the result stays zero or
                            // above: cost 1000 with bonus 200 stores 800, but bonus 1200 would
                            // give -200, so 1000 is kept.
                            if (body.cupon != null) {
                                int totalWithBonus = (body.cost - body.cupon.bonus);
                                if (totalWithBonus >= 0)
                                    body.cost = totalWithBonus;
                            }

                            // Stores first, then redraws, because showCartInfo reads only the
                            // stored figures.
                            Helper.updateCartTotal(context, body.count, body.cost);

                            showCartInfo();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // home is the toolbar back arrow, enabled in onCreate when isBackSupport is true;
        // unmatched ids go to the superclass.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_cart:
                Intent intent = new Intent(this, CartActivity.class);
                intent.putExtra("is_guest", isGuestAccess());
                Helper.goActivity(this, intent);
                return true;
            case R.id.action_orders:
                Helper.goActivity(this, new Intent(this, OrdersActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDrawerLeftItemSelected(View view, int position, MyListItem myListItem) {

        switch (myListItem.id) {
            // Logout clears stored auth and cart and redraws the bar from the cleared cart. It
            // then drops the cached token and super key and sets the app_create option before
            // returning to the catalog.
            case MyListItem.ACTION_EXIT:
                Helper.deleteAuth(this);
                Helper.deleteCart(this);
                showCartInfo();
                mToken = null;
                mSuperKey = null;
                Helper.setOption(this, "app_create", "true");
                Helper.goActivity(this, new Intent(this, GlobalCatalogActivity.class));
                break;
            case MyListItem.ACTION_PASS:
                Helper.goActivity(this, new Intent(this, GuestPassActivity.class));
                break;
            case MyListItem.ACTION_CART:
                Helper.goActivity(this, new Intent(this, CartActivity.class).putExtra("is_guest", isGuestAccess()));
                break;
            case MyListItem.ACTION_ORDERS:
                Helper.goActivity(this, new Intent(this, MyOrdersActivity.class));
                break;
            // Share, vendors and invite need a server call or a choice first, so they run through
            // the helper methods below.
            case MyListItem.ACTION_SHARE:
                actionShare();
                break;
            case MyListItem.ACTION_VENDORS:
                actionVendors();
                break;
            case MyListItem.ACTION_CATALOG:
                Helper.goActivity(this, new Intent(this, GlobalCatalogActivity.class));
                break;
            case MyListItem.ACTION_CABINET:
                Helper.goActivity(this, new Intent(this, MainActivity.class));
                break;
            case MyListItem.ACTION_INVITE:
                actionInvite();
                break;
            case MyListItem.ACTION_AUTH:
                Helper.goActivity(this, new Intent(this, LoginActivity.class));
                break;
            case MyListItem.ACTION_REGISTER:
                Helper.goActivity(this, new Intent(this, RegisterActivity.class));
                break;
            case MyListItem.ACTION_PROFILE:
                Helper.goActivity(this, ProfileActivity.getMyIntent(this));
                break;
            case MyListItem.ACTION_REQUEST:
                Helper.goActivity(this, RequestActivity.getMyIntent(this));
                break;
            case MyListItem.ACTION_FAQ:
                Helper.goActivity(this, PageActivity.getMyIntent(this, PageActivity.PAGE_FAQ));
                break;
            case MyListItem.ACTION_DELIVERY:
                Helper.goActivity(this, PageActivity.getMyIntent(this, PageActivity.PAGE_DELIVERY));
                break;
            case MyListItem.ACTION_PAY:
                Helper.goActivity(this, PageActivity.getMyIntent(this, PageActivity.PAGE_PAY));
                break;
            case MyListItem.ACTION_CONTACTS:
                Helper.goActivity(this, PageActivity.getMyIntent(this, PageActivity.PAGE_CONTACTS));
                break;
            case MyListItem.ACTION_ABOUT:
                Helper.goActivity(this, PageActivity.getMyIntent(this, PageActivity.PAGE_ABOUT));
                break;
            case MyListItem.ACTION_RETURN:
                Helper.goActivity(this, PageActivity.getMyIntent(this, PageActivity.PAGE_RETURN));
                break;
            case MyListItem.ACTION_SIZES:
                Helper.goActivity(this, PageActivity.getMyIntent(this, PageActivity.PAGE_SIZES));
                break;
            case MyListItem.ACTION_HOME:
                Helper.goActivity(this, new Intent(this, GlobalCatalogActivity.class));
                break;
            case MyListItem.ACTION_CALL:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to start the call.
                String phone = Helper.getLinkShopPhone(this);
                Helper.goActivity(this, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
                break;
            case MyListItem.ACTION_CATALOG_PROD:
                Helper.goActivity(this, new Intent(this, CatCatalogActivity.class));
                break;
            case MyListItem.ACTION_REVIEW:
                Helper.goActivity(this, new Intent(this, ReviewsActivity.class));
                break;
            case MyListItem.ACTION_PACKAGES:
                Helper.goActivity(this, new Intent(this, MyPackagesActivity.class));
                break;
            case MyListItem.ACTION_PRIVACY:
                Helper.goActivity(this, PageActivity.getMyIntent(this, PageActivity.PAGE_PRIVACY));
                break;
        }
    }

    /**
     * Users whose stored auth data is missing or contains agent_superviser=1 pick the invite type
     * from a list, where position 0 becomes role 1 and position 1 becomes role 2. Everyone else
     * goes straight to role 2 with a fixed dialog title.
     */
    private void actionInvite() {
        Set<String> auth = Helper.getAuthData(this);

        if (auth == null || auth.contains("agent_superviser=1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setItems(R.array.action_invite_type, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    actionInvitePhone(which + 1, null);
                }
            });

            builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else
            actionInvitePhone(2, "Пригласить оптовика");
    }

    /**
     * Builds the phone dialog; the role is captured for the send button. A null title leaves the
     * title view as the layout defines it. On send, the typed text gets +7 in front, so 9001234567
     * is sent as +79001234567.
     */
    private void actionInvitePhone(int role, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.phone_dialog, null, false);
        final EditText phone = (EditText) view.findViewById(R.id.input_phone);
        TextView titleView = (TextView) view.findViewById(R.id.title);

        final LinearLayout block_phone = (LinearLayout) view.findViewById(R.id.block_phone);
        // Focus changes swap the background of the surrounding block rather than the EditText, so
        // the whole row shows as active.
        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    block_phone.setBackgroundResource(R.drawable.edittext_focused);
                } else {
                    block_phone.setBackgroundResource(R.drawable.edittext);
                }
            }
        });

        if (title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        builder.setView(view);
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Отправить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                actionSendInvite("+7" + phone.getText().toString(), role);
            }
        });
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

    /**
     * Asks the server for invite text for the phone and role, then hands that text to a share
     * chooser. A false status goes to httpResFalse, where code 1 logs the user out.
     */
    private void actionSendInvite(String phone, int role) {

        mLoadDialog = ProgressDialog.show(this, null, "Загрузка...", true);

        ApiHttp.getInstance().getApi().create(SystemApi.class).getAgentInvite(mToken, phone, role)
                .enqueue(new Callback<ResponseInvite>() {
                    @Override
                    public void onResponse(Response<ResponseInvite> response, Retrofit retrofit) {

                        if (mLoadDialog != null)
                            mLoadDialog.dismiss();

                        ResponseInvite body = response.body();

                        if (body != null && body.status) {

                            String url = body.text;

                            // Html.fromHtml turns the markup into plain text. The replace then
                            // turns any literal <br> left in the decoded text, such as one sent
                            // entity-escaped, into a line break.
                            url = Html.fromHtml(url).toString().replace("<br>", "\n");

                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, url);
                            startActivity(Intent.createChooser(intent, "Выберите приложение для отправки:"));

                        } else if (body != null)
                            httpResFalse(body.code, body.message);

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (mLoadDialog != null)
                            mLoadDialog.dismiss();
                        httpError();
                    }
                });
    }

    /**
     * Fetches the guest password for the current token and shares a recommendation text that holds
     * the stored login and that password.
     */
    private void actionShare() {

        mLoadDialog = ProgressDialog.show(this, null, "Загрузка...", true);

        final AbstractActivity context = this;

        ApiHttp.getInstance().getApi().create(SystemApi.class).getGuestPassword(mToken)
                .enqueue(new Callback<ResponsePassword>() {
                    @Override
                    public void onResponse(Response<ResponsePassword> response, Retrofit retrofit) {

                        if (mLoadDialog != null)
                            mLoadDialog.dismiss();

                        ResponsePassword body = response.body();

                        if (body != null && body.status) {

                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            // The login is read from Helper when the text is sent, not taken from
                            // mLogin.
                            intent.putExtra(Intent.EXTRA_TEXT, "Рекомендую \"Садовод\" \n https://play.google.com/store/apps/details?id=ru.dranenor.south_gate \nЛогин: " + Helper.getLogin(context) + "\nПароль: " + body.password);
                            startActivity(Intent.createChooser(intent, "Выберите приложение для отправки:"));

                        } else if (body != null)
                            httpResFalse(body.code, body.message);

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (mLoadDialog != null)
                            mLoadDialog.dismiss();
                        httpError();
                    }
                });
    }

    /**
     * Loads the vendor list using the super key. An empty list offers to add a vendor through
     * LoginActivity in vendor mode; a non-empty list opens VendorsActivity.
     */
    private void actionVendors() {

        mLoadDialog = ProgressDialog.show(this, null, "Загрузка...", true);

        final AbstractActivity context = this;

        ApiHttp.getInstance().getApi().create(SystemApi.class).getVendors(mSuperKey)
                .enqueue(new Callback<ResponseVendors>() {
                    @Override
                    public void onResponse(Response<ResponseVendors> response, Retrofit retrofit) {

                        if (mLoadDialog != null)
                            mLoadDialog.dismiss();

                        ResponseVendors body = response.body();

                        if (body != null && body.status) {

                            if (body.list.size() == 0) { // Если мы не добавили ни одного поставщика

                                if (isFinishing())
                                    return;

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Нет поставщиков, добавить?");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        Intent intent = new Intent(context, LoginActivity.class);
                                        intent.putExtra("is_vendor", true);
                                        Helper.goActivity(context, intent);
                                    }
                                });
                                builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.show();

                            } else
                                Helper.goActivity(context, new Intent(context, VendorsActivity.class));

                        } else if (body != null)
                            httpResFalse(body.code, body.message);

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (mLoadDialog != null)
                            mLoadDialog.dismiss();
                        httpError();
                    }
                });
    }

    /**
     * Used for transport failures. The message asks the user to check the connection when
     * Helper.isConnect reports none, and otherwise reports a network timeout. The dialog is
     * skipped on a finishing activity, where showing it would fail.
     */
    protected void httpError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ошибка");
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        if (!Helper.isConnect(this))
            builder.setMessage("Проверьте подключение к сети.");
        else
            builder.setMessage("Превышено время ожидание сети.");

        if (!isFinishing())
            builder.show();
    }

    /**
     * Handles a reply with status false. Code 1 means the login is no longer accepted: stored auth
     * is deleted, LoginActivity opens and this screen finishes. Any other code shows the server
     * message rendered from HTML, and a null message shows nothing.
     */
    public void httpResFalse(int code, String message) {

        if (code == 1) {
            Helper.deleteAuth(this);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (message != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Ошибка");
            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(Html.fromHtml(message));

            if (!isFinishing())
                builder.show();
        }
    }

    /**
     * Works like httpResFalse, except that pressing OK on the message also opens the catalog and
     * finishes this screen.
     */
    public void httpResFalseRedirect(int code, String message) {

        if (code == 1) {
            Helper.deleteAuth(this);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (message != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Ошибка");
            builder.setCancelable(true);

            final AbstractActivity context = this;

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Because the dialog is cancelable, closing it with back or an outside touch
                    // dismisses it without this redirect.
                    startActivity(new Intent(context, GlobalCatalogActivity.class));
                    finish();
                }
            });
            builder.setMessage(Html.fromHtml(message));

            if (!isFinishing())
                builder.show();

        }
    }
}
