/*
 * Opens one of several informational pages chosen by the int "page" intent extra. onCreate sets
 * the screen title from that extra and getFragment builds the matching content fragment from the
 * same extra. Both read it with PAGE_FAQ as the default, so an intent without the extra shows the
 * FAQ. The two getMyIntent factories build the intents that other screens use to open a page.
 */
package ru.dranenor.tk_sad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PageActivity extends AbstractActivity {
	/**
	 * These nine values are the accepted values of the "page" extra; onCreate and getFragment each
	 * branch on them independently, so a new page needs a case in both.
	 */
	public final static int PAGE_FAQ = 1;
	public final static int PAGE_DELIVERY = 2;
	public final static int PAGE_PAY = 3;
	public final static int PAGE_CONTACTS = 4;
	public final static int PAGE_ABOUT = 5;
	public final static int PAGE_RETURN = 6;
	public final static int PAGE_SIZES = 7;
    public final static int PAGE_SIZE = 8;
    public final static int PAGE_PRIVACY = 9;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// обработать заголовок 
		int page = getIntent().getIntExtra("page", PAGE_FAQ);
		
		// A value outside the constants leaves the title unset. PAGE_SIZE is the only page whose
		// title comes from the caller, through the "title" extra that only the four-argument
		// getMyIntent sets.
		if (page == PAGE_FAQ) {
			setTitle("Частые вопросы");
		} else if (page == PAGE_DELIVERY) {
			setTitle("Доставка");
		} else if (page == PAGE_PAY) {
			setTitle("Оплата");
		} else if (page == PAGE_CONTACTS) {
			setTitle("Контакты");
		} else if (page == PAGE_ABOUT) {
			setTitle("О магазине");
		} else if (page == PAGE_RETURN) {
			setTitle("Возврат");
		} else if (page == PAGE_SIZES) {
			setTitle("Таблица размеров");
		} else if (page == PAGE_PRIVACY) {
			setTitle("Политика конфиденциальности");
		} else if (page == PAGE_SIZE) {
			setTitle(getIntent().getStringExtra("title"));
		}
    }
    
    @Override
    protected AbstractFragment getFragment() {
    	
        // Uses the same default as onCreate so the title and the content always agree; "scroll" is
        // only consulted for the FAQ page and is null unless a caller added it.
        int page = getIntent().getIntExtra("page", PAGE_FAQ);
        String scroll = getIntent().getStringExtra("scroll");
        if (page == PAGE_FAQ) {
			return PageFaqFragment.newInstance(scroll);
		}
    	else if (page == PAGE_DELIVERY) {
    		return PageFragment.newInstance(R.raw.delivery);
    	}
    	else if (page == PAGE_PAY) {
    		return PageFragment.newInstance(R.raw.pay);
    	}
        else if (page == PAGE_PRIVACY) {
            return PageFragment.newInstance(R.raw.privacy);
        }
    	else if (page == PAGE_CONTACTS) {
    		return PageFragment.newInstance(R.raw.contacts);
        }
    	else if (page == PAGE_ABOUT) {
    		return PageFragment.newInstance(R.raw.about);
        }
		else if (page == PAGE_RETURN) {
			return PageFragment.newInstance(R.raw.refund);
		}
		else if (page == PAGE_SIZES) {
			return PageSizesFragment.newInstance();
		}
		else if (page == PAGE_SIZE) {
			// A missing "size" extra becomes 0, which PageSizeFragment turns into the resource
			// name size_0.
			return PageSizeFragment.newInstance(getIntent().getIntExtra("size", 0));
		}
        // Reached only for a page value outside 1..9.
        return null;
    }
    
    /**
     * Sets only "page", which covers every page except PAGE_SIZE, whose "size" and "title" extras
     * would then be absent.
     */
    public static Intent getMyIntent(Context context, int page){
    	Intent intent = new Intent(context, PageActivity.class);
    	intent.putExtra("page", page);
    	return intent;
    }

    /**
     * Used for PAGE_SIZE; size selects the size_N raw resource and title becomes the screen title.
     */
    public static Intent getMyIntent(Context context, int page, int size, String title){
        Intent intent = new Intent(context, PageActivity.class);
        intent.putExtra("page", page);
        intent.putExtra("size", size);
        intent.putExtra("title", title);
        return intent;
    }

	@Override
	protected boolean isGuestAccess() {
		return true;
	}
}
