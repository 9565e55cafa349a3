// Stand-in for MagicIndicator's IPagerTitleView (library not served here).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    /** 1 for the selected page's title, 0 for the others, in between while the pager scrolls. */
    void onSelectionFraction(float fraction);
}
