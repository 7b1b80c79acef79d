/*
 * Supplies one RoutesPageFragment per category of a RoutesVO, in category order. Each page is
 * built on demand with the category color and the routes whose id appears in that category's
 * routeIds.
 */
package de.belrivik.reddot.droid.routes;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.belrivik.reddot.droid.data.vo.map.RouteVO;
import de.belrivik.reddot.droid.data.vo.map.RoutesVO;

import java.util.ArrayList;

public class RoutesPagerAdapter extends FragmentStatePagerAdapter {

    private final String TAG = "REDDOT_ROUTES_PAGERADAPTER";

    private Activity mActivity;
    private RoutesVO mRoutesVO;

    public RoutesPagerAdapter(Activity activity, FragmentManager fm, RoutesVO data) {
        super(fm);
        mActivity = activity;
        mRoutesVO = data;
    }

    @Override
    public Fragment getItem(int position) {

        ArrayList<RouteVO> routesVO = new ArrayList<RouteVO>();

        // Keeps the order of the routes list, not of routeIds: routes with ids 3, 7 and 9 and a
        // category with routeIds {9, 3} give a page with route 3 then route 9. A route listed in
        // several categories appears on each of their pages.
        for (RouteVO item : mRoutesVO.routes) {

            if (mRoutesVO.categories.get(position).routeIds.contains(item.id)) {

                routesVO.add(item);

            }
        }

        int color = mRoutesVO.categories.get(position).color;

        return RoutesPageFragment.newInstance(color, routesVO);
    }

    @Override
    public int getCount() {
        // One page per category, so tab labels and pages line up index by index.
        return mRoutesVO.categories.size();
    }
}
