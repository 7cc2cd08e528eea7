/*
 * Shows a single size chart as a bare WebView that is the fragment's whole view. The int "size"
 * argument is turned into the raw resource name "size_" plus that number, read into a string and
 * loaded as HTML.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class PageSizeFragment extends AbstractFragment {
    private Context mContext;
    private int mSize;

    public static PageSizeFragment newInstance(int size) {
        PageSizeFragment fragment = new PageSizeFragment();
        Bundle arg = new Bundle();
        arg.putInt("size", size);
        fragment.setArguments(arg);
        return fragment;
    }

    public PageSizeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the argument is missing.
        mSize = getArguments().getInt("size");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code instead of inflated, because the view holds only the page.
        WebView web = new WebView(mContext);
        // For example, size 2 looks up raw "size_2"; getIdentifier returns 0 when no such resource
        // exists, and openRawResource(0) then throws Resources.NotFoundException.
        int resHtml = getResources().getIdentifier("size_"+mSize, "raw", mContext.getPackageName() );
        String contents = Helper.readTextFile(getResources().openRawResource(resHtml));

        // скрыть скролл
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        web.loadDataWithBaseURL(null, contents, "text/html", "utf-8", null);

        return web;

    }

	@Override
	protected void loadData() {
	}
}
