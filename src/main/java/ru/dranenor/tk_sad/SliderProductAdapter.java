package ru.dranenor.tk_sad;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Product photo pages, one prebuilt ItemSliderFragment per image, in the order of the list given.
 */
public class SliderProductAdapter extends FragmentStatePagerAdapter {
    private ArrayList<ItemSliderFragment> mFragments;

    public SliderProductAdapter(FragmentManager fm, ArrayList<ItemSliderFragment> list) {
        super(fm);
        // The list is held, not copied. Pages follow the caller's list, in its order.
        mFragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt fragment for this page rather than creating a new one.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

}
