/*
 * Backs a four-tab pager of template pages, holding four parallel arrays indexed by tab position:
 * tab titles, names for statistics, request URLs and page types. getItem builds each tab's
 * fragment from the type and URL at its position, and getPageTitle and getPageName read the same
 * index, so all four arrays must stay in step.
 */
package com.obletec.cmlearning.ui.template;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TemplateFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Must equal the length of every array below; a larger value makes the pager ask for a
     * position that throws ArrayIndexOutOfBoundsException.
     */
    final int PAGE_COUNT = 4;
    private String tabTitlesCH[] = new String[]{"精选", "直播", "专题", "大咖"};
    private String pageNames[] = new String[]{"select", "liveTelecast", "feature", "biggie"};

    private String[] urls = new String[]{
            "api/template/favorite",
            "api/template/livetelecast",
            "api/template/feature",
            "api/biggie/index"
    };

    private int[] templateTypes = new int[]{
            TemplatePageBaseFragment.TYPE_TEMPLATE_SELECTION,
            TemplatePageBaseFragment.TYPE_TEMPLATE_COMMON,
            TemplatePageBaseFragment.TYPE_TEMPLATE_COMMON,
            TemplatePageBaseFragment.TYPE_BIGGIE
    };

    public TemplateFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TemplateCommonFragment.newInstance(templateTypes[position], urls[position]);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitlesCH[position];
    }

    /**
     * 获取统计需要 的pageName，统计使用
     * @param position
     * @return
     */
    public String getPageName(int position) {
        // Prefixes the statistics name with the full class name of TemplatePageBaseFragment, so
        // position 1 gives that name followed by ".liveTelecast".
        return TemplatePageBaseFragment.TAG + "." + pageNames[position];
    }

}
