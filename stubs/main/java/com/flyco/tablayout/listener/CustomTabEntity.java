// Stand-in for FlycoTabLayout's CustomTabEntity (the support-library build is not served): what one tab shows.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
