/*
 * Renders one raw HTML resource in a WebView after substituting the shop phone placeholders. The
 * resource id arrives through the "html" argument and also decides whether the home and menu
 * buttons are visible. onAttach stores the context that onCreate then uses to load the font, which
 * relies on the fragment lifecycle calling onAttach before onCreate. Buttons found in the layout
 * open the catalog, the request form or the FAQ page.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class PageFragment extends AbstractFragment {
    private String mHtml;
    private Context mContext;
    private int mResHtml;
    private Typeface mfontRobotoLight;

    public static PageFragment newInstance(int resHtml) {
        PageFragment fragment = new PageFragment();
        Bundle arg = new Bundle();
        arg.putInt("html", resHtml);
        fragment.setArguments(arg);
        return fragment;
    }

    public PageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the "html" argument is absent.
        mResHtml = getArguments().getInt("html");

        // mContext is non-null here only because onAttach has already run.
        mfontRobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	final View view = inflater.inflate(R.layout.fragment_page_web, container, false);

        LinearLayout menu = (LinearLayout) view.findViewById(R.id.buttons);
        LinearLayout buttonHome = (LinearLayout) view.findViewById(R.id.button_home);

        if (menu != null) {
            // For example, R.raw.delivery shows the menu and home button, while R.raw.contacts
            // hides both.
            if (mResHtml == R.raw.pay || mResHtml == R.raw.delivery || mResHtml == R.raw.success_order) {
                menu.setVisibility( View.VISIBLE);
                buttonHome.setVisibility(View.VISIBLE);
            }
            else {
                menu.setVisibility(View.GONE);
                buttonHome.setVisibility(View.GONE);
            }
        }

        if (buttonHome != null) {
            buttonHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The home button leads to GlobalCatalogActivity.
                    Helper.goActivity(mActivity, new Intent(mContext, GlobalCatalogActivity.class));
                }
            });
        }

        LinearLayout request = (LinearLayout) view.findViewById(R.id.button_request);
        if (request != null) {
            request.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Helper.goActivity(mActivity, RequestActivity.getMyIntent(mContext));
                }
            });
        }

        LinearLayout faq = (LinearLayout) view.findViewById(R.id.button_faq);
        if (faq != null) {
            faq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the FAQ without a "scroll" extra, so PageFaqFragment receives null and
                    // starts at the top.
                    Intent faq = PageActivity.getMyIntent(mContext, PageActivity.PAGE_FAQ);
                    Helper.goActivity(mActivity, faq);
                }
            });
        }

        // HTML
        WebView web = (WebView) view.findViewById(R.id.webview);
        WebSettings settings = web.getSettings();
        // The page is loaded from a string rather than a URL; LOAD_CACHE_ONLY means anything it
        // references is taken only from the cache, never from the network.
        settings.setJavaScriptEnabled(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);

        // Reads the whole raw resource into one string before substitution.
        String contents = Helper.readTextFile(getResources().openRawResource(mResHtml));
        // replaceAll treats the pattern as a regex, so the braces are escaped; the replacement is
        // parsed too, so a $ or backslash in the phone text would be read as a group reference or
        // escape.
        contents = contents.replaceAll("\\{link_phone\\}", Helper.getLinkShopPhone(mContext));
        contents = contents.replaceAll("\\{quote_phone\\}", Helper.getQuoteShopPhone(mContext));

        // скрыть скролл
        web.setScrollContainer(false);
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // With a null base URL, relative links in the HTML have no origin to resolve against.
        web.loadDataWithBaseURL(null, contents, "text/html", "utf-8", null);

        return view;
    }

	@Override
	protected void loadData() {
	}
}
