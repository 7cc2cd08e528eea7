/*
 * Lists the size charts: each view tagged "size_button" becomes a button that opens PageActivity
 * with PAGE_SIZE, its position as the size index and its label as the title. Below the buttons,
 * the sizes raw resource is shown in a WebView. onAttach sets the context and font that
 * onCreateView uses.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.util.ArrayList;

public class PageSizesFragment extends AbstractFragment {
    private Context mContext;
    private Typeface mFontRobotoLight;

    public static PageSizesFragment newInstance() {
        return new PageSizesFragment();
    }

    public PageSizesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        mFontRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_page_sizes, container, false);

        // шрифты
        ArrayList<View> list = Helper.getViewsByTag((ViewGroup) view.findViewById(R.id.container), "size_button");

        // The index is the button's position in the list from Helper.getViewsByTag, so the third
        // button passes 2 and PageSizeFragment loads size_2; the button order must match the
        // size_N resources.
        for (int i = 0; i < list.size(); i++) {
            final Button button = (Button) list.get(i);
            button.setTypeface(mFontRobotoLight);

            // A final copy of i is needed because the anonymous listener cannot capture the
            // changing loop variable.
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label is read at click time and becomes the title of the size page.
                    Intent intent = PageActivity.getMyIntent(mContext, PageActivity.PAGE_SIZE, index, button.getText().toString());
                    Helper.goActivity(mActivity, intent);
                }
            });
        }


        // HTML
        WebView web = (WebView) view.findViewById(R.id.webview);


        // Unlike PageFragment, the HTML is loaded without placeholder substitution.
        String contents = Helper.readTextFile(getResources().openRawResource(R.raw.sizes));

        // скрыть скролл
        web.setScrollContainer(false);
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        web.loadDataWithBaseURL(null, contents, "text/html", "utf-8", null);

        return view;
    }

	@Override
	protected void loadData() {
	}
}
