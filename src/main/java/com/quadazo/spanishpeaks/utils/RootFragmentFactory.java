/*
 * Picks and builds the fragment for a menu id by scanning the menu list in order and returning the
 * fragment for the first entry that matches. Entries that have an item type match when the text
 * "100" followed by their id equals the requested id. They open either an event list or a places
 * screen for that entry. Entries with no item type match on their temp id and are chosen by their
 * string key. The method returns null when no entry matches.
 */
package com.quadazo.spanishpeaks.utils;

import com.quadazo.spanishpeaks.fragment.BaseFragment;
import com.quadazo.spanishpeaks.fragment.FollowingFragment;
import com.quadazo.spanishpeaks.fragment.MyRanchLifeFragment;
import com.quadazo.spanishpeaks.fragment.PAFragment;
import com.quadazo.spanishpeaks.fragment.RecurringFragment;
import com.quadazo.spanishpeaks.fragment.SettingFragment;
import com.quadazo.spanishpeaks.model.Menus;

import java.util.List;

/**
 * <p>
 * Factory class for instantiating fragments for menu items.
 * <p>
 */
public class RootFragmentFactory {
    /**
     * The list must not be null, because its size is read before any check.
     */
    public static BaseFragment getFragment(int tempId, List<Menus> dashboardMenus) {
        for (int i = 0; i < dashboardMenus.size(); i++) {
            if (dashboardMenus.get(i).getItemType() != null) {
                // Example: an entry with id 7 yields "1007", so it matches only when tempId is
                // 1007; a matching entry whose type is neither event nor place falls through and
                // the scan goes on.
                if (("100" + dashboardMenus.get(i).getId()).equalsIgnoreCase("" + tempId)) {
                    if (dashboardMenus.get(i).getItemType().equalsIgnoreCase("event")) {
                        // If it's an event
                        return RecurringFragment.newInstance("Event List",
                                dashboardMenus.get(i).getId(), dashboardMenus.get(i).getName());
                    } else if (dashboardMenus.get(i).getItemType().equalsIgnoreCase("place")) {
                        // If it's a place
                        return PAFragment.newInstance(dashboardMenus.get(i).getId(), dashboardMenus.get(i).getName(), "Parks & Amenities");
                    }
                }
            } else {
                if (dashboardMenus.get(i).getTempID() == tempId) {

                    // A switch on a String throws NullPointerException when the key is null, so
                    // untyped entries whose temp id matches need a non-null string key.
                    switch (dashboardMenus.get(i).getStrId()) {

                        case "my_feed":
                            return MyRanchLifeFragment.newInstance();

                        case "community_calendar":
                            return RecurringFragment.newInstance("Community Calendar");

                        case "upcoming_events":
                            return RecurringFragment.newInstance("Upcoming Events");
                        case "fitness":
                            return RecurringFragment.newInstance("Fitness");

                        case "programming":
                            return RecurringFragment.newInstance("Programming");

                        case "parks":
                            return PAFragment.newInstance("Parks & Amenities");

                        case "clubs":
                            return PAFragment.newInstance("Clubs");


                        case "neighbors":
                            return FollowingFragment.newInstance();
                        case "settings":
                            return SettingFragment.newInstance();


                        // An unknown key only leaves the switch, so later entries are still
                        // checked.
                        default:
                            break;
                    }
                }
            }
        }
        // Callers get null both for an empty list and for an id with no usable match.
        return null;
    }
}
