/*
 * Builds the left navigation drawer's menu and handles taps on it. getAdapter turns an integer
 * type from Helper and the host activity's state (signed in, catalog, guest) into a list of items.
 * onCreateView shows that list in a ListView and passes each tap to the registered
 * DrawerLeftListener, then closes the drawer. The host must call setDrawerListener and setUp
 * before the first tap, because the click handler uses drawerListener and mDrawerLayout without
 * checks.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

public class FragmentLeftDrawer extends Fragment {

	private View containerView;

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	private ListView mListView;

	/**
	 * Captured in onCreate and cast to AbstractActivity in getAdapter, so the host activity must
	 * be an AbstractActivity.
	 */
	private Activity mContext;

	private DrawerLeftListener drawerListener;

	public static interface DrawerLeftListener {
		public void onDrawerLeftItemSelected(View view, int position, MyListItem data);
	}

	public void setDrawerListener(DrawerLeftListener listener) {
		this.drawerListener = listener;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	public MyListAdapter getAdapter() {
		int type = Helper.getType(mContext);
		MyListAdapter adapter = new MyListAdapter(mContext);

		// Types 0 and -1 get the store menu with an icon on each item; every other type gets a
		// sectioned menu without icons.
		if (type == 0 || type == -1) {

			boolean is_auth = ((AbstractActivity) mContext).isAuth(false);
			String class_name = "";
			if (mContext != null && mContext.getClass() != null) {
				class_name = mContext.getClass().getSimpleName();
			}
			// The comparison uses simple class names, so the home item is left out only while
			// GlobalCatalogActivity hosts the drawer.
			if (!class_name.equals(GlobalCatalogActivity.class.getSimpleName())) {
				adapter.addItem(new MyListItem(MyListItem.ACTION_HOME, "На главную", R.drawable.ic_menu_home));
			}

			// The cast to CatCatalogActivity runs only after its simple name matched, so other
			// hosts skip it.
			if (((AbstractActivity) mContext).isCatalogShow() || (class_name.equals(CatCatalogActivity.class.getSimpleName()) && ((CatCatalogActivity) mContext).isCatalogShow())) {
				adapter.addItem(new MyListItem(MyListItem.ACTION_CATALOG_PROD, "Каталог товаров", R.drawable.ic_menu_catalog));
			}
			adapter.addItem(new MyListItem(MyListItem.ACTION_CALL, "Позвонить нам", R.drawable.ic_menu_call));

			// Signed-out users get login and register, and signed-in users get profile, orders and
			// packages. The two cases never overlap, and exit is added last only for signed-in
			// users.
			if (!is_auth) {
				adapter.addItem(new MyListItem(MyListItem.ACTION_AUTH, "Авторизация", R.drawable.ic_menu_login));
				adapter.addItem(new MyListItem(MyListItem.ACTION_REGISTER, "Регистрация", R.drawable.ic_menu_register));
			}

			if (is_auth) {
				adapter.addItem(new MyListItem(MyListItem.ACTION_PROFILE, "Мои профиль", R.drawable.ic_menu_profile));
				adapter.addItem(new MyListItem(MyListItem.ACTION_ORDERS, "Мои заказы", R.drawable.ic_menu_orders));
				adapter.addItem(new MyListItem(MyListItem.ACTION_PACKAGES, "Мои посылки", R.drawable.ic_menu_packages));
			}

			adapter.addItem(new MyListItem(MyListItem.ACTION_REQUEST, "Задать вопрос", R.drawable.ic_menu_request));
			adapter.addItem(new MyListItem(MyListItem.ACTION_REVIEW, "Отзывы", R.drawable.ic_menu_review));
			// This title carries HTML bold tags, so whether it shows as bold depends on how
			// MyListAdapter renders text.
			adapter.addItem(new MyListItem(MyListItem.ACTION_FAQ, "<b>Частые вопросы</b>", R.drawable.ic_menu_faq));
			adapter.addItem(new MyListItem(MyListItem.ACTION_DELIVERY, "Доставка", R.drawable.ic_menu_delivery));
			adapter.addItem(new MyListItem(MyListItem.ACTION_PAY, "Оплата", R.drawable.ic_menu_pay));
			adapter.addItem(new MyListItem(MyListItem.ACTION_CONTACTS, "Контакты", R.drawable.ic_menu_contact));
			adapter.addItem(new MyListItem(MyListItem.ACTION_ABOUT, "О магазине", R.drawable.ic_menu_about));
			adapter.addItem(new MyListItem(MyListItem.ACTION_RETURN, "Возврат", R.drawable.ic_menu_return));
			adapter.addItem(new MyListItem(MyListItem.ACTION_SIZES, "Таблица размеров", R.drawable.ic_menu_sizes));
			adapter.addItem(new MyListItem(MyListItem.ACTION_PRIVACY, "Политика конфиденциальности", R.drawable.ic_menu_privacy));

			if (is_auth) {
				adapter.addItem(new MyListItem(MyListItem.ACTION_EXIT, "Выход", R.drawable.ic_menu_exit));
			}
		} else {

			// 1 marks a section header item
			if (type != 4) {
				adapter.addItem(new MyListItem("Доступ", 1));
			}

			boolean isGuest = ((AbstractActivity) mContext).isGuestAccess();
			if (type == 1) {
				adapter.addItem(new MyListItem(MyListItem.ACTION_PASS, "Гостевой пароль"));
				adapter.addItem(new MyListItem(MyListItem.ACTION_SHARE, "Пригласить клиента"));
			} else if (type == 2) {
				if (!isGuest) {
					adapter.addItem(new MyListItem(MyListItem.ACTION_CATALOG, "Общий каталог"));
				}

				adapter.addItem(new MyListItem(MyListItem.ACTION_VENDORS, "Мои поставщики"));

				int cart_count = Helper.getCartCount(mContext);
				int cart_price = Helper.getCartCost(mContext);
				// The cart section appears only when both values are nonzero. For example, 3 items
				// costing 1500 show "3" and "1500 руб"; 3 items with cost 0 show nothing.
				if (cart_count != 0 && cart_price != 0) {
					adapter.addItem(new MyListItem("Покупки", 1));
					adapter.addItem(new MyListItem(MyListItem.ACTION_CART, Integer.toString(cart_count), cart_price + " руб", R.drawable.ic_cart_grey));
				}
			} else if (type == 3) {
				adapter.addItem(new MyListItem(MyListItem.ACTION_INVITE, "Пригласить"));
			} else if (type != 4 && isGuest) {
				adapter.addItem(new MyListItem(MyListItem.ACTION_VENDORS, "Мои поставщики"));
			}

			// Non-guests always get the account section, and types 3 and 4 get it even as guests.
			if (!isGuest || type == 3 || type == 4) {
				adapter.addItem(new MyListItem("Учетная запись", 1));
				adapter.addItem(new MyListItem(MyListItem.ACTION_EXIT, "Выйти"));
			}
		}

		return adapter;
	}

	/**
	 * Rebuilds the list from current state, so call it after sign-in, cart or guest state changes.
	 * It needs onCreateView to have set mListView.
	 */
	public void updateAdapter() {
		mListView.setAdapter(getAdapter());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.fragment_list_drawer, container, false);

		mListView = (ListView) layout.findViewById(R.id.list);

		mListView.setAdapter(getAdapter());
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
				// Uses the adapter's item at the tapped position, so the list order from
				// getAdapter decides which action fires.
				MyListItem data = (MyListItem) parent.getItemAtPosition(i);
				drawerListener.onDrawerLeftItemSelected(v, i, data);
				// containerView is found by id in setUp, so setUp must run before any tap.
				mDrawerLayout.closeDrawer(containerView);
			}
		});

		return layout;
	}

	/**
	 * When only is true, the drawer and container are bound but no toggle is attached, so the
	 * toolbar neither fades nor shows the drawer toggle.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar, boolean only) {
		containerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		if (!only) {
			mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					super.onDrawerSlide(drawerView, slideOffset);
					// Fades the toolbar to half opacity at most: slideOffset 0 gives alpha 1, 0.5
					// gives 0.75 and fully open (1) gives 0.5.
					toolbar.setAlpha(1 - slideOffset / 2);
				}
			};

			mDrawerLayout.setDrawerListener(mDrawerToggle);

			// Posting defers syncState until the drawer layout has run, so the toggle reflects the
			// drawer's actual open or closed state.
			mDrawerLayout.post(new Runnable() {
				@Override
				public void run() {
					mDrawerToggle.syncState();
				}
			});
		}

	}

}
