/*
 * Backs the catalog pager. The constructor builds one TabCatalogFragment per category up front,
 * getItem returns those same instances, and page titles come from each tab's title.
 */
package ru.dranenor.tk_sad;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class GlobalCatalogTabsAdapter extends FragmentStatePagerAdapter {
    private ArrayList<TabCatalogFragment> mFragments = new ArrayList<>();
    private ArrayList<TabCatalogEntity> mTabs;

    public GlobalCatalogTabsAdapter(FragmentManager fm, ArrayList<TabCatalogEntity> list) {
        super(fm);
        mTabs = list;
        for (TabCatalogEntity el : list) mFragments.add(TabCatalogFragment.newInstance(el.cat));
    }

    /**
     * Searches the tabs in order. Example: categories 10, 20 and 30 give position 1 for 20, and an
     * unknown category gives 0.
     */
    public int getPositionByCat(long _cat) {
        boolean found = false;
        int position = 0;
        for (TabCatalogEntity el : mTabs) {
            if (el.cat == _cat) {
                found = true;
                break;
            }
            position++;
        }
        return found ? position : 0;
    }

    public TabCatalogEntity getItemTab(int position){
        return mTabs.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).title;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

}
