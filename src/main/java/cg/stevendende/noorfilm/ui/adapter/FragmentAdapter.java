/*
 * Keeps parallel lists of fragments and tab titles in the order they are added. getItem, getCount
 * and getPageTitle read them by position, so a fragment and its title always share an index.
 */
package cg.stevendende.noorfilm.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import cg.stevendende.noorfilm.model.Movie;

/**
 * Pager adapter of the movie details tabs. Each tab added gets the id of the movie it shows in its arguments.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final Movie movie;

    public FragmentAdapter(FragmentManager fragmentManager, Movie movie) {
        super(fragmentManager);
        this.movie = movie;
    }

    /**
     * Replaces any arguments the fragment already had with a fresh bundle. With no movie the
     * bundle stays empty, and DetailsHomeFragment then reads id 0.
     */
    public void addFragment(Fragment fragment, String title) {
        Bundle args = new Bundle();
        if (movie != null) {
            args.putLong("cg.example.noorfilm.details.m.id", movie.getMovieId());
        }
        fragment.setArguments(args);
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
