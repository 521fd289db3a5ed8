/*
 * Supplies ViewPager2 pages from a fixed page count: three pages are CssFragment, HtmlFragment and
 * LastPageFragment, and two pages drop the CSS page.
 */
package com.dorlenex.workshop;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import fragments.LastPageFragment;

class SlidePagerAdapter extends FragmentStateAdapter
{
    private final int pageCount;

    SlidePagerAdapter(FragmentManager fm, Lifecycle lifecycle, int count)
    {
        super(fm, lifecycle);
        this.pageCount = count;
    }

    @Override
    public Fragment createFragment(int position)
    {
        if (pageCount == 3)
        {
            if (position == 0) return new CssFragment();
            else if (position == 1) return new HtmlFragment();
            else if (position == 2) return new LastPageFragment();
        }
        else if (pageCount == 2)
        {
            if (position == 0) return new HtmlFragment();
            else if (position == 1) return new LastPageFragment();
        }

        // Any other page count or position falls back to an HtmlFragment.
        return new HtmlFragment();
    }


    @Override
    public int getItemCount()
    {
        return pageCount;
    }
}
