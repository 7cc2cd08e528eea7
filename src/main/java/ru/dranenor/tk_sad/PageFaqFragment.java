/*
 * Shows the FAQ screen: nine question buttons smooth-scroll a ScrollView to the matching answer
 * block, each answer is rendered from an HTML string resource with clickable links, and a request
 * button opens RequestActivity. onCreateView stores the root ScrollView and the ninth block in
 * fields so that onViewCreated, which runs after it, can jump to block 9 when the "scroll"
 * argument is "new_old". The light font is loaded in onAttach, which runs before onCreateView
 * applies it to every view tagged "text".
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class PageFaqFragment extends AbstractFragment {
    /**
     * The hosting activity, captured in onCreate and used only to build the RequestActivity
     * intent.
     */
    private FragmentActivity mContext;
    /**
     * Root of the inflated layout, assigned in onCreateView; every question listener and the
     * delayed jump scroll this view.
     */
    private ScrollView scroll;
    /**
     * Kept as a field, unlike blocks 1 to 8, because the delayed jump in onViewCreated needs it
     * outside onCreateView.
     */
    private LinearLayout block_9;
    private Typeface mFontRobotoLight;

    /**
     * scroll may be null; it travels in the arguments Bundle, which the framework restores when it
     * recreates the fragment.
     */
    public static PageFaqFragment newInstance(String scroll) {
        PageFaqFragment fragment = new PageFaqFragment();
        Bundle arg = new Bundle();
        arg.putString("scroll", scroll);
        fragment.setArguments(arg);
        return fragment;
    }

    public PageFaqFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mFontRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are set by newInstance; the value here is the caller's "scroll" extra, usually
        // null.
        String scrollTarget = getArguments().getString("scroll");

        // Only the exact string "new_old" triggers the jump; null or any other value leaves the
        // page at the top.
        if (scrollTarget != null && scrollTarget.equals("new_old")) {
            // block_9.getTop() is 0 until the first layout pass, so the scroll is posted with a
            // 300 ms delay to read the position after layout rather than jumping to the top.
            scroll.postDelayed(new Runnable() {
                public void run() {
                    scroll.scrollTo(0, block_9.getTop());
                }
            }, 300);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_page_faq, container, false);

        // The cast requires the layout's root to be a ScrollView, because all scrolling goes
        // through this reference.
        scroll = (ScrollView) view;

        // Blocks 1 to 8 are final locals so the anonymous listeners below can capture them.
        final LinearLayout block_1 = (LinearLayout) view.findViewById(R.id.block_faq_1);
        final LinearLayout block_2 = (LinearLayout) view.findViewById(R.id.block_faq_2);
        final LinearLayout block_3 = (LinearLayout) view.findViewById(R.id.block_faq_3);
        final LinearLayout block_4 = (LinearLayout) view.findViewById(R.id.block_faq_4);
        final LinearLayout block_5 = (LinearLayout) view.findViewById(R.id.block_faq_5);
        final LinearLayout block_6 = (LinearLayout) view.findViewById(R.id.block_faq_6);
        final LinearLayout block_7 = (LinearLayout) view.findViewById(R.id.block_faq_7);
        final LinearLayout block_8 = (LinearLayout) view.findViewById(R.id.block_faq_8);
        block_9 = (LinearLayout) view.findViewById(R.id.block_faq_9);

        // шрифты
        ArrayList<View> list = Helper.getViewsByTag((ViewGroup) view.findViewById(R.id.container), "text");

        // Each view tagged "text" under R.id.container is cast to TextView, so a tagged view of
        // another type would throw ClassCastException.
        for (int i = 0; i < list.size(); i++) {
            ((TextView)list.get(i)).setTypeface(mFontRobotoLight);
        }

        Button request = (Button) view.findViewById(R.id.button_request);
        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mActivity comes from AbstractFragment and performs the navigation, while
                // mContext only builds the intent.
                Helper.goActivity(mActivity, RequestActivity.getMyIntent(mContext));
            }
        });

        Button faq1 = (Button) view.findViewById(R.id.button_faq_1);
        faq1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // getTop is measured from the block's parent, so this target is the correct scroll
                // offset only while the blocks sit directly inside the scroll view's single child.
                scroll.smoothScrollTo(0, block_1.getTop());
            }
        });

        Button faq2 = (Button) view.findViewById(R.id.button_faq_2);
        faq2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                scroll.smoothScrollTo(0, block_2.getTop());
            }
        });

        Button faq3 = (Button) view.findViewById(R.id.button_faq_3);
        faq3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                scroll.smoothScrollTo(0, block_3.getTop());
            }
        });

        Button faq4 = (Button) view.findViewById(R.id.button_faq_4);
        faq4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                scroll.smoothScrollTo(0, block_4.getTop());
            }
        });

        Button faq5 = (Button) view.findViewById(R.id.button_faq_5);
        faq5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                scroll.smoothScrollTo(0, block_5.getTop());
            }
        });

        Button faq6 = (Button) view.findViewById(R.id.button_faq_6);
        faq6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                scroll.smoothScrollTo(0, block_6.getTop());
            }
        });

        Button faq7 = (Button) view.findViewById(R.id.button_faq_7);
        faq7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                scroll.smoothScrollTo(0, block_7.getTop());
            }
        });

        Button faq8 = (Button) view.findViewById(R.id.button_faq_8);
        faq8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                scroll.smoothScrollTo(0, block_8.getTop());
            }
        });

        Button faq9 = (Button) view.findViewById(R.id.button_faq_9);
        faq9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                scroll.smoothScrollTo(0, block_9.getTop());
            }
        });

        Resources res = getResources();

        TextView text1, text2, text3, text4, text5, text6, text7, text8, text9;
        text1 = (TextView) view.findViewById(R.id.faq_text_1);
        text2 = (TextView) view.findViewById(R.id.faq_text_2);
        text3 = (TextView) view.findViewById(R.id.faq_text_3);
        text4 = (TextView) view.findViewById(R.id.faq_text_4);
        text5 = (TextView) view.findViewById(R.id.faq_text_5);
        text6 = (TextView) view.findViewById(R.id.faq_text_6);
        text7 = (TextView) view.findViewById(R.id.faq_text_7);
        text8 = (TextView) view.findViewById(R.id.faq_text_8);
        text9 = (TextView) view.findViewById(R.id.faq_text_9);

        // The image getter is null, so img tags get no drawable; each call gets a fresh
        // UlTagHandler, which fromHtml calls for tags it does not handle itself.
        text1.setText(Html.fromHtml(res.getString(R.string.faq_content_1),null,new UlTagHandler()));
        // Without LinkMovementMethod the links would be drawn but would not respond to taps; the
        // same pair of calls repeats for all nine answers.
        text1.setMovementMethod(LinkMovementMethod.getInstance());
        text2.setText(Html.fromHtml(res.getString(R.string.faq_content_2),null,new UlTagHandler()));
        text2.setMovementMethod(LinkMovementMethod.getInstance());
        text3.setText(Html.fromHtml(res.getString(R.string.faq_content_3),null,new UlTagHandler()));
        text3.setMovementMethod(LinkMovementMethod.getInstance());
        text4.setText(Html.fromHtml(res.getString(R.string.faq_content_4),null,new UlTagHandler()));
        text4.setMovementMethod(LinkMovementMethod.getInstance());
        text5.setText(Html.fromHtml(res.getString(R.string.faq_content_5),null,new UlTagHandler()));
        text5.setMovementMethod(LinkMovementMethod.getInstance());
        text6.setText(Html.fromHtml(res.getString(R.string.faq_content_6),null,new UlTagHandler()));
        text6.setMovementMethod(LinkMovementMethod.getInstance());
        text7.setText(Html.fromHtml(res.getString(R.string.faq_content_7),null,new UlTagHandler()));
        text7.setMovementMethod(LinkMovementMethod.getInstance());
        text8.setText(Html.fromHtml(res.getString(R.string.faq_content_8),null,new UlTagHandler()));
        text8.setMovementMethod(LinkMovementMethod.getInstance());
        text9.setText(Html.fromHtml(res.getString(R.string.faq_content_9),null,new UlTagHandler()));
        text9.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

	/**
	 * Empty because all content comes from resources and nothing is fetched.
	 */
	@Override
	protected void loadData() {
	}
}
