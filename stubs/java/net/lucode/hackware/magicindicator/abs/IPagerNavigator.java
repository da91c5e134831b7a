// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.abs), which no registry serves: a navigator view that follows the pager.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
